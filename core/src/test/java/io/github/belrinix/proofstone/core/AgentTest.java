/*
 * Runs its tests in one Paper 1.21.1 cell with the greeter jar loaded and checks what the agent
 * answers: command replies as text, given items merging and spilling into inventory slots, a
 * captured level-change event, plugin config reads and patches, and the error code on a bad
 * request. The last test is a plain JUnit test that starts a cell directly from a class without a
 * Proofstone annotation and expects the start to be refused with the EULA message.
 */
package io.github.belrinix.proofstone.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belrinix.proofstone.api.Agent;
import io.github.belrinix.proofstone.api.CapturedEvent;
import io.github.belrinix.proofstone.api.CellTest;
import io.github.belrinix.proofstone.api.Clients;
import io.github.belrinix.proofstone.api.EventProbe;
import io.github.belrinix.proofstone.api.Item;
import io.github.belrinix.proofstone.api.ItemView;
import io.github.belrinix.proofstone.api.Matrix;
import io.github.belrinix.proofstone.api.Platform;
import io.github.belrinix.proofstone.api.PlayerHandle;
import io.github.belrinix.proofstone.api.Proofstone;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** The launcher, the agent client and the stand-in server, as a test reaches them. */
@Matrix(platform = Platform.PAPER, versions = "1.21.1")
@Proofstone(acceptEula = true, plugins = "target/greeter.jar")
class AgentTest {

  @CellTest
  void commandsAnswerFromTheirArguments(Agent agent, Clients clients) {
    clients.create("alex");
    // Each expected reply carries the command's own arguments: the coordinates, the player, the
    // item name and the count.
    assertEquals("Changed the block at 1, 64, -2", agent.command("setblock 1 64 -2 chest"));
    assertEquals("Gave 3 [Oak Log] to alex", agent.command("give alex oak_log 3"));
    // Only Greeter is listed because the greeter jar is the one plugin the class annotation loads.
    assertEquals("Plugins (1): Greeter", agent.command("plugins"));
  }

  @CellTest
  void givenItemsShowInTheState(Agent agent, Clients clients) {
    clients.create("bea");
    PlayerHandle bea = agent.player("bea").give(Item.of("diamond_sword").enchant("sharpness", 2));
    // Slot 0 holds the sword, so the two stacks of 40 stone, 80 in all, fill slot 1 to 64 and put
    // the other 16 in slot 2.
    bea.give(Item.of("stone").amount(40)).give(Item.of("stone").amount(40));
    Map<Integer, ItemView> inventory = bea.state().inventory();
    // The enchantment is given as sharpness and read back with its minecraft namespace.
    assertEquals(Map.of("minecraft:sharpness", 2), inventory.get(0).enchants());
    assertEquals(64, inventory.get(1).amount());
    assertEquals(16, inventory.get(2).amount());
    // reset returns the handle, so the empty inventory is read from the same player after the
    // reset.
    assertEquals(0, bea.reset().state().inventory().size());
  }

  @CellTest
  void levelFiresTheLevelEventWithItsFields(Agent agent, Clients clients) {
    clients.create("cid");
    try (EventProbe probe = agent.events().subscribe("org.bukkit.event.player.PlayerLevelChangeEvent")) {
      agent.player("cid").level(7);
      CapturedEvent event = probe.awaitOne();
      // A new player starts at level 0, so the event reports the change from 0 to 7.
      assertEquals(0, event.getInt("oldLevel"));
      assertEquals(7, event.getInt("newLevel"));
      assertEquals("cid", event.field("player"));
      assertEquals(7, agent.player("cid").awaitState("at level 7", s -> s.level() == 7).level());
    }
  }

  @CellTest
  void pluginConfigReadsAndPatches(Agent agent) {
    assertEquals(3, agent.plugin("Greeter").config("rewards.daily"));
    agent.plugin("Greeter").patchConfig("rewards.weekly", 9);
    assertEquals(9, agent.plugin("Greeter").config("rewards.weekly"));
    // The patch adds weekly without disturbing the existing daily value.
    assertEquals(3, agent.plugin("Greeter").config("rewards.daily"));
  }

  @CellTest
  void anErrorEnvelopeNamesItsCode(Agent agent) {
    AgentException unknown = assertThrows(AgentException.class, () -> agent.plugin("Nope").config("x"));
    // The failure carries the agent's error envelope, whose code names the unknown plugin.
    assertEquals("UNKNOWN_PLUGIN", unknown.error().code());
    // An unknown player name also fails; its code is left unchecked.
    assertThrows(AgentException.class, () -> agent.player("nobody").state());
  }

  /**
   * Carries no Proofstone annotation, so nothing accepts the EULA for a cell started from it.
   */
  static class NoEula {}

  @Test
  void aRefusedEulaReadsAsSuch() {
    IllegalStateException refused =
        assertThrows(IllegalStateException.class, () -> CellServer.start(Platform.PAPER, "1.21.1", NoEula.class));
    assertTrue(refused.getMessage().contains("You need to agree to the EULA"), refused.getMessage());
  }
}
