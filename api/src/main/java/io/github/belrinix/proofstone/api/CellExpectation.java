/*
 * Callback that checks one cell and its agent against a test's declared expectation.
 */
package io.github.belrinix.proofstone.api;

/**
 * Declares, per coordinate, what a @CellTest is expected to do. Attach it with
 * {@link Expect} on the class or the method.
 */
@FunctionalInterface
public interface CellExpectation {

  void check(Cell cell, Agent agent);
}
