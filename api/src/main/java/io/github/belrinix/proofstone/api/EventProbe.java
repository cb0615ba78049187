package io.github.belrinix.proofstone.api;

import java.util.List;

/** A live capture of matching events, from whatever thread fired them. */
public interface EventProbe extends AutoCloseable {

  /** Waits for one matching event and returns it. */
  CapturedEvent awaitOne();

  /** Every event captured so far. */
  List<CapturedEvent> events();

  /** Closes the probe. */
  @Override
  void close();
}
