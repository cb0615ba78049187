package io.github.belrinix.proofstone.api;

/**
 * Handle to a plugin loaded into a server.
 */
public interface PluginHandle {
    /** The plugin's name. */
    String name();

    /** The plugin's configuration value for {@code key}. */
    Object config(String key);

    /** Sets the configuration value for {@code key}. */
    PluginHandle patchConfig(String key, Object value);
}
