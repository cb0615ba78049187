/*
 * Lists mods, each a nested Mod record holding an id and version string.
 */
package io.github.belrinix.proofstone.protocol;

import java.util.List;

public record Mods(List<Mod> mods) {
    public record Mod(String id, String version) {}
}
