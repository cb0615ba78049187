package io.github.belrinix.proofstone.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Configures the resource pack the server pushes to the client.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServerResourcePack {

    /** The URL the server advertises for the resource pack. */
    String value();

    /** Whether the server marks this pack as required. */
    boolean required() default false;

    /** Optional prompt text shown to the client. */
    String prompt() default "";

    /** Optional SHA1 of the pack at {@link #value()}. */
    String sha1() default "";
}
