/*
 * Annotation naming the CellExpectation class for a test class or for one cell-test method. It
 * holds a class, so the expectation is given by type, not by an instance.
 */
package io.github.belrinix.proofstone.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Attaches a {@link CellExpectation} to a test class or a single {@code @CellTest}
 * method: {@code @Expect(MyExpectation.class)}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Expect {

  Class<? extends CellExpectation> value();
}
