package io.github.belrinix.proofstone.api;

/** Places event probes. */
public interface Events {

  /**
   * @param fqcn the event class name
   */
  EventProbe subscribe(String fqcn);
}
