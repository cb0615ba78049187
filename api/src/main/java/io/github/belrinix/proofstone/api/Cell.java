/*
 * Describes one matrix coordinate by platform, version, Java tag and bridging. Implementations
 * must override capabilities, because the default throws rather than returning an empty set.
 */
package io.github.belrinix.proofstone.api;

import java.util.Set;

/** One matrix coordinate. */
public interface Cell {

  /** {@code "paper"}, {@code "folia"}, {@code "velocity"}... */
  String platform();

  String version();

  /** {@code "17"}, {@code "21"}. */
  String javaTag();

  /** Whether a bridging harness sits between the two sides. */
  boolean bridged();

  /**
   * What this harness provides; undeclared support is never assumed.
   */
  default Set<Capability> capabilities() {
    // Throwing keeps an implementation that declares nothing from reading as one with no
    // capabilities.
    throw new UnsupportedOperationException(
        "this Cell implementation does not declare its capabilities; override capabilities()");
  }
}
