/*
 * Joins game clients to one cell's server. Each client is told how to answer resource-pack prompts
 * and whether to join as a bedrock client. The object remembers every client that joined, so that
 * `close` can post /quit for each one in join order.
 */
package io.github.belrinix.proofstone.core;

import io.github.belrinix.proofstone.api.Capability;
import io.github.belrinix.proofstone.api.Cell;
import io.github.belrinix.proofstone.api.Client;
import io.github.belrinix.proofstone.api.Clients;
import io.github.belrinix.proofstone.api.ResourcePackAnswer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Joins game clients to one cell's server; they leave it when the invocation ends. */
final class GameClients implements Clients, AutoCloseable {
  private final AgentClient server;
  private final Cell cell;
  private final ResourcePackAnswer.Answer answer;
  private final List<GameClient> joined = new ArrayList<>();

  GameClients(AgentClient server, Cell cell, ResourcePackAnswer.Answer answer) {
    this.server = server;
    this.cell = cell;
    this.answer = answer;
  }

  @Override
  public Client create(String name) {
    return join(name, false);
  }

  @Override
  public Client bedrock(String name) {
    if (!cell.capabilities().contains(Capability.BEDROCK_CLIENT)) {
      // Without BEDROCK_CLIENT, the request goes to the interface's default and no join is posted.
      return Clients.super.bedrock(name);
    }
    return join(name, true);
  }

  private Client join(String name, boolean bedrock) {
    GameClient client = new GameClient(server, name);
    // A client is recorded only after its join post succeeds, so `close` quits only clients that
    // actually joined.
    client.post("/join", Map.of("answer", answer.name(), "bedrock", bedrock));
    joined.add(client);
    return client;
  }

  @Override
  public void close() {
    joined.forEach(client -> client.post("/quit", Map.of()));
  }
}
