/*
 * The OracleWaiter that DualAssert loads: polls both oracles with a short fixed pause until the
 * matcher accepts both answers or the timeout runs out.
 */
package io.github.belrinix.proofstone.core;

import io.github.belrinix.proofstone.api.spi.OracleWaiter;
import java.time.Duration;
import java.util.function.BiPredicate;
import java.util.function.Supplier;

/** Polls both suppliers; a supplier that throws gives an absent side naming what it threw. */
public final class PollingOracleWaiter implements OracleWaiter {
  static final Duration PAUSE = Duration.ofMillis(50);

  @Override
  public <S, C> Outcome<S, C> untilBoth(
      String name, Supplier<S> server, Supplier<C> client, BiPredicate<S, C> matcher, Duration timeout) {
    long start = System.nanoTime();
    while (true) {
      Side<S> serverSide = poll(server);
      Side<C> clientSide = poll(client);
      boolean matched = serverSide.present() && clientSide.present()
          && matcher.test(serverSide.value(), clientSide.value());
      Duration elapsed = Duration.ofNanos(System.nanoTime() - start);
      if (matched || elapsed.compareTo(timeout) >= 0) {
        return new Outcome<>(matched, elapsed, serverSide, clientSide);
      }
      try {
        Thread.sleep(PAUSE.toMillis());
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return new Outcome<>(false, Duration.ofNanos(System.nanoTime() - start), serverSide, clientSide);
      }
    }
  }

  private static <T> Side<T> poll(Supplier<T> supplier) {
    try {
      return new Side<>(true, supplier.get(), null);
    } catch (RuntimeException e) {
      return new Side<>(false, null, e.toString());
    }
  }
}
