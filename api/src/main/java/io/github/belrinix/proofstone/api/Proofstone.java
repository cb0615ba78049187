/*
 * Annotation naming the plugins, datapacks and mods to load and whether to accept the EULA; each
 * array defaults to empty and the flag to false.
 */
package io.github.belrinix.proofstone.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RUNTIME retention lets reflection read this while tests run, and the TYPE target limits it to
 * type declarations.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Proofstone {

    /** Plugins to load. */
    String[] plugins() default {};

    /** Datapacks to load. */
    String[] datapacks() default {};

    /** Mods to load. */
    String[] mods() default {};

    /** Whether to accept the Minecraft EULA automatically. */
    boolean acceptEula() default false;
}
