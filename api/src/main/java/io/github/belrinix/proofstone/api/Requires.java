package io.github.belrinix.proofstone.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Requires one or more {@link Capability capabilities}. May be placed on the
 * test class or on an individual test method.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Requires {
    /**
     * @return the capabilities this test or class needs
     */
    Capability[] value();
}
