/*
 * Container annotation holding repeated Matrix declarations. Java reads several @Matrix on one
 * class through this type's value array.
 */
package io.github.belrinix.proofstone.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The container the compiler wraps repeated {@link Matrix} annotations in
 * (required by {@code @Repeatable}).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Matrices {

  Matrix[] value();
}
