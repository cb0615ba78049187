/*
 * Example test for a Velocity 3.4.0 proxy cell: a client transfers to the backend named survival,
 * and that backend's agent must then know the player.
 */
package io.github.belrinix.proofstone.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.belrinix.proofstone.api.Capability;
import io.github.belrinix.proofstone.api.CellTest;
import io.github.belrinix.proofstone.api.Client;
import io.github.belrinix.proofstone.api.Clients;
import io.github.belrinix.proofstone.api.Matrix;
import io.github.belrinix.proofstone.api.Platform;
import io.github.belrinix.proofstone.api.Proofstone;
import io.github.belrinix.proofstone.api.Requires;
import io.github.belrinix.proofstone.api.Topology;

@Matrix(platform = Platform.VELOCITY, versions = "3.4.0")
@Proofstone(acceptEula = true)
class ProxyTest {

  /**
   * Cells whose agent does not report TOPOLOGY skip this test.
   */
  @CellTest
  @Requires(Capability.TOPOLOGY)
  void movesToSurvival(Topology topology, Clients clients) {
    Client alex = clients.create("alex");
    // The player's state is then read from the survival backend's agent, not the proxy's.
    alex.transferTo("survival");
    assertEquals("alex", topology.server("survival").player(alex).state().name());
  }
}
