/*
 * Class annotation naming one platform and its versions. Repeating it adds more platforms. Both
 * elements are required, because neither has a default.
 */
package io.github.belrinix.proofstone.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares which cells of the matrix a {@link CellTest} class runs on: a
 * platform and its versions. The annotation may be repeated on a class.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Repeatable(Matrices.class)
public @interface Matrix {

  Platform platform();

  String[] versions();
}
