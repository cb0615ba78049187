/*
 * Interface for driving a remote game client and reading its own view: commands, chat, position,
 * opened windows, inventory and level. Server transfer and resource-pack recording are optional,
 * and their defaults throw UnsupportedOperationException.
 */
package io.github.belrinix.proofstone.api;

import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Drives the remote side and observes it through the client's own eyes - the
 * client oracle. {@link PlayerHandle} is the agent oracle.
 */
public interface Client {

  /**
   * Agent.player(Client) uses this name to find the matching server-side player.
   */
  String name();

  /** Sends a command through the client. */
  void command(String command);

  /** Awaits a chat message matching the pattern. */
  String awaitMessage(Pattern pattern);

  /** The client-oracle position. */
  Position position();

  /** Awaits a client-oracle position matching {@code expected}. */
  Position awaitPosition(String description, Predicate<Position> expected);

  /** Opens a block's window. */
  Window openBlock(BlockPos pos);

  /** The client's own view of its inventory. */
  List<ItemView> inventory();

  /** The experience level as the client sees it. */
  int experienceLevel();

  /**
   * Switches this client to another server through its proxy; throws where
   * the implementation cannot.
   */
  default void transferTo(String name) {
    // The default throws rather than doing nothing. An unsupported transfer therefore fails loudly
    // instead of leaving the client on its current server.
    throw new UnsupportedOperationException(
        "this Client implementation cannot switch servers; override transferTo");
  }

  /** Resource packs pushed to this client; throws where they are not recorded. */
  default List<ResourcePackPush> resourcePacks() {
    throw new UnsupportedOperationException(
        "this Client implementation does not record resource packs; override resourcePacks");
  }
}
