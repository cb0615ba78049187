/*
 * Server-side interface that runs commands and gives out player, plugin and event handles. A
 * player lookup by Client delegates to the lookup by name.
 */
package io.github.belrinix.proofstone.api;

import java.util.List;

/** The server-side oracle. */
public interface Agent {

  /** Runs a server command and returns its answer. */
  String command(String command);

  default PlayerHandle player(Client client) {
    return player(client.name());
  }

  PlayerHandle player(String name);

  PluginHandle plugin(String name);

  Events events();

  List<String> capabilities();
}
