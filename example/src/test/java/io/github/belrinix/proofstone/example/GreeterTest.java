/*
 * Example tests that run in four cells, Paper and Fabric at 1.20.6 and 1.21.1, with the greeter
 * jar loaded. One checks a give and a level change on both the server and the client with
 * DualAssert. One listens for a join event and reads the greeting from config. One moves emeralds
 * into a chest under a per-cell expectation that the vanilla datapack is enabled.
 */
package io.github.belrinix.proofstone.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belrinix.proofstone.api.Agent;
import io.github.belrinix.proofstone.api.BlockPos;
import io.github.belrinix.proofstone.api.Capability;
import io.github.belrinix.proofstone.api.Cell;
import io.github.belrinix.proofstone.api.CellExpectation;
import io.github.belrinix.proofstone.api.CellTest;
import io.github.belrinix.proofstone.api.Click;
import io.github.belrinix.proofstone.api.Client;
import io.github.belrinix.proofstone.api.Clients;
import io.github.belrinix.proofstone.api.DualAssert;
import io.github.belrinix.proofstone.api.EventProbe;
import io.github.belrinix.proofstone.api.Expect;
import io.github.belrinix.proofstone.api.Item;
import io.github.belrinix.proofstone.api.Matrix;
import io.github.belrinix.proofstone.api.Platform;
import io.github.belrinix.proofstone.api.PlayerHandle;
import io.github.belrinix.proofstone.api.Proofstone;
import io.github.belrinix.proofstone.api.Requires;
import io.github.belrinix.proofstone.api.Window;

@Matrix(platform = Platform.PAPER, versions = {"1.20.6", "1.21.1"})
@Matrix(platform = Platform.FABRIC, versions = {"1.20.6", "1.21.1"})
@Proofstone(acceptEula = true, plugins = "target/greeter.jar")
class GreeterTest {

  /** Every cell keeps the vanilla datapack on. */
  public static class VanillaPackEnabled implements CellExpectation {
    @Override
    public void check(Cell cell, Agent agent) {
      assertTrue(agent.command("datapack list").contains("[vanilla (built-in)]"), cell.platform());
    }
  }

  @CellTest
  void givesAndLevels(Agent agent, Clients clients) {
    Client alex = clients.create("alex");
    // give and level each return the handle, so both apply to alex's player in one chain.
    PlayerHandle player = agent.player(alex).give(Item.of("diamond").amount(3)).level(5);
    // Passes only when the server's view and the client's both show 3 diamonds.
    DualAssert.item(player, alex).inInventory(i -> i.is("diamond")).amount(3);
    DualAssert.level(player, alex).isEqualTo(5);
  }

  // Cells whose agent does not report BUKKIT_EVENTS skip this test.
  @CellTest
  @Requires(Capability.BUKKIT_EVENTS)
  void seesTheJoin(Agent agent, Clients clients) {
    // The probe subscribes before bea joins, so her join event is captured; try-with-resources
    // closes it afterwards.
    try (EventProbe joins = agent.events().subscribe("org.bukkit.event.player.PlayerJoinEvent")) {
      clients.create("bea");
      assertEquals("bea", joins.awaitOne().field("player"));
      assertEquals("Welcome", agent.plugin("Greeter").config("greeting"));
    }
  }

  @CellTest
  @Expect(VanillaPackEnabled.class)
  void movesEmeraldsIntoAChest(Agent agent, Clients clients) {
    Client cid = clients.create("cid");
    agent.command("setblock 2 64 2 chest");
    agent.player(cid).give(Item.of("emerald").amount(8));
    try (Window chest = cid.openBlock(new BlockPos(2, 64, 2))) {
      chest.moveFromInventory(i -> i.is("emerald"), 1);
      // Right-click on eight emeralds picks up (8 + 1) / 2 = 4 and leaves 4.
      chest.click(0, Click.RIGHT);
      assertEquals(4, chest.cursor().amount());
      assertEquals(4, chest.slot(0).amount());
    }
  }
}
