/*
 * Class-level annotation choosing whether fixtures are shared by all cells of a class or rebuilt
 * per cell. value has no default, so each use must name a mode.
 */
package io.github.belrinix.proofstone.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How the fixtures involved in a test are shared across its cells.
 *
 * <ul>
 *   <li>{@link Mode#PER_CLASS}: a fresh fixture per class.
 *   <li>{@link Mode#PER_TEST}: each cell gets fresh fixtures.
 * </ul>
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Isolation {

  Mode value();

  enum Mode {
    PER_CLASS,
    PER_TEST
  }
}
