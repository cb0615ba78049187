/*
 * Method annotation marking a control run. It requires both an expected outcome and a reason
 * naming the assumption the test bends.
 */
package io.github.belrinix.proofstone.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a test as a deliberate control run: an experiment that bends an
 * underlying assumption, with its expected outcome declared in {@link #value()}.
 *
 * <p>Orthogonal to {@link Expect}, which records what a test <em>should</em>
 * observe across the matrix.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ControlRun {

  /** What this control run is expected to observe. */
  Expectation value();

  /** Why this is a control run at all: which assumption it bends. */
  String reason();

  /**
   * Has a single constant, EXPECTED_PASS. value() has no default, so each use must name it.
   */
  enum Expectation {

    /** The control run is expected to pass. */
    EXPECTED_PASS
  }
}
