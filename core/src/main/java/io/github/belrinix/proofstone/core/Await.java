/*
 * Polls a reading every 50 ms until the predicate accepts it, and returns that reading. It gives
 * up with an AssertionError that shows the last value seen once DualAssert.DEFAULT_TIMEOUT has
 * passed. There is always at least one read, and the deadline is checked only after a read has
 * failed the predicate.
 */
package io.github.belrinix.proofstone.core;

import io.github.belrinix.proofstone.api.DualAssert;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** Polls a reading until it matches, within {@link DualAssert#DEFAULT_TIMEOUT}. */
final class Await {
  private Await() {}

  static <T> T until(String what, Supplier<T> read, Predicate<? super T> expected) {
    // nanoTime is monotonic, so changes to the wall clock do not stretch or shorten the wait.
    long deadline = System.nanoTime() + DualAssert.DEFAULT_TIMEOUT.toNanos();
    while (true) {
      T seen = read.get();
      if (expected.test(seen)) {
        return seen;
      }
      if (System.nanoTime() > deadline) {
        throw new AssertionError("timed out after " + DualAssert.DEFAULT_TIMEOUT.toSeconds()
            + " s waiting for " + what + "; last seen: " + seen);
      }
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        // An interrupt ends the wait at once, with the flag set again, instead of counting as a
        // failed reading.
        throw new IllegalStateException("interrupted waiting for " + what, e);
      }
    }
  }
}
