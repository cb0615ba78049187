/*
 * Agent-side control of one player. reset, level and give return a PlayerHandle for chaining,
 * while state and awaitState read the agent's view of the player.
 */
package io.github.belrinix.proofstone.api;

import java.util.function.Predicate;

/** A player on the agent side - typed operations only. */
public interface PlayerHandle {

  String name();

  /** Resets the player to a known baseline. */
  PlayerHandle reset();

  /** Sets the experience level. */
  PlayerHandle level(int level);

  PlayerHandle give(Item item);

  /** Snapshot of the agent-oracle player state. */
  PlayerState state();

  /** Awaits an agent-oracle state matching {@code expected}. */
  PlayerState awaitState(String description, Predicate<PlayerState> expected);
}
