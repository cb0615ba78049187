/*
 * Annotation, readable at runtime on a class or a test method, that picks one answer to a pack the
 * server pushes; value has no default, so it must be given.
 */
package io.github.belrinix.proofstone.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Directs how the client answers a server-pushed resource pack.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface ResourcePackAnswer {

    /** How the client answers a pushed pack. */
    Answer value();

    // Nested, so other code names it ResourcePackAnswer.Answer, the type ResourcePackPush stores
    // as the answer given.
    enum Answer {
        /** Accept the pack. */
        ACCEPT,
        /** Decline the pack. */
        DECLINE,
        /** Fail the download. */
        FAIL_DOWNLOAD
    }
}
