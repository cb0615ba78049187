/*
 * Uses a Velocity proxy cell with two backends named hub and games. It checks the backend list and
 * a client transfer that moves the player from one backend's agent to the other's. It also checks
 * that a Bedrock client is refused, since only a Geyser cell bridges.
 */
package io.github.belrinix.proofstone.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.github.belrinix.proofstone.api.CellTest;
import io.github.belrinix.proofstone.api.Client;
import io.github.belrinix.proofstone.api.Clients;
import io.github.belrinix.proofstone.api.Matrix;
import io.github.belrinix.proofstone.api.Platform;
import io.github.belrinix.proofstone.api.Proofstone;
import io.github.belrinix.proofstone.api.Topology;
import java.util.List;

/** A proxy cell's backends, transfer between them, and no Bedrock client off a bridging cell. */
@Matrix(platform = Platform.VELOCITY, versions = "3.4.0")
@Proofstone(acceptEula = true)
@Topology.Backends({"hub", "games"})
class TopologyTest {

  @CellTest
  void transfersBetweenTheNamedBackends(Topology topology, Clients clients) {
    // servers lists the backends in the annotation's order.
    assertEquals(List.of("hub", "games"), topology.servers());
    Client hal = clients.create("hal");
    hal.transferTo("games");
    assertEquals("hal", topology.server("games").player(hal).state().name());
    // After the transfer, hub's agent no longer knows hal, and a second transfer to the server hal
    // is already on fails.
    assertThrows(AgentException.class, () -> topology.server("hub").player(hal).state());
    assertThrows(AgentException.class, () -> hal.transferTo("games"));
  }

  @CellTest
  void bedrockIsRefused(Clients clients) {
    assertThrows(UnsupportedOperationException.class, () -> clients.bedrock("ivy"));
  }
}
