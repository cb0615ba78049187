package io.github.belrinix.proofstone.api.spi;

import java.time.Duration;
import java.util.function.BiPredicate;
import java.util.function.Supplier;

/**
 * Waits on both the server oracle and the client probe until a predicate over
 * their snapshots becomes true or a timeout elapses.
 */
public interface OracleWaiter {

    /**
     * Polls both suppliers until {@code matcher} returns true or {@code timeout} elapses.
     *
     * @param name        the name of the wait
     * @param server      server-side snapshot supplier
     * @param client      client-side snapshot supplier
     * @param matcher     predicate over both snapshots
     * @param timeout     max duration to wait
     * @return {@link Outcome} with the match verdict and both sides' results
     */
    <S, C> Outcome<S, C> untilBoth(
        String name,
        Supplier<S> server,
        Supplier<C> client,
        BiPredicate<S, C> matcher,
        Duration timeout
    );

    /** One side's snapshot status and value. */
    record Side<T>(boolean present, T value, String error) {
    }

    /** Combined outcome: overall match verdict, elapsed time and both sides' results. */
    record Outcome<S, C>(
        boolean matched,
        Duration elapsed,
        Side<S> server,
        Side<C> client
    ) {
    }
}
