/*
 * Checks the client's view in a Geyser 1.21.1 cell that pushes a required resource pack: chat
 * between two clients and a teleport, a sequence of clicks on a chest, an anvil rename, a declined
 * pack, and a Bedrock client joining. Items given through the agent are read back through the
 * client's own window and inventory.
 */
package io.github.belrinix.proofstone.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.belrinix.proofstone.api.Agent;
import io.github.belrinix.proofstone.api.BlockPos;
import io.github.belrinix.proofstone.api.CellTest;
import io.github.belrinix.proofstone.api.Click;
import io.github.belrinix.proofstone.api.Client;
import io.github.belrinix.proofstone.api.Clients;
import io.github.belrinix.proofstone.api.Item;
import io.github.belrinix.proofstone.api.Matrix;
import io.github.belrinix.proofstone.api.Platform;
import io.github.belrinix.proofstone.api.Proofstone;
import io.github.belrinix.proofstone.api.ResourcePackAnswer;
import io.github.belrinix.proofstone.api.ServerResourcePack;
import io.github.belrinix.proofstone.api.Window;
import java.util.List;
import java.util.regex.Pattern;

/** The client oracle through the harness and the stand-in's game client side. */
@Matrix(platform = Platform.GEYSER, versions = "1.21.1")
@Proofstone(acceptEula = true)
@ServerResourcePack(value = "https://packs.invalid/p.zip", required = true, sha1 = "ab12")
class ClientTest {

  @CellTest
  void chatAndPosition(Clients clients) {
    Client alex = clients.create("alex");
    clients.create("bea").command("/say hi");
    // alex sees bea's /say with her name in brackets.
    assertEquals("[bea] hi", alex.awaitMessage(Pattern.compile("hi$")));
    alex.command("tp 3 70 -2");
    assertEquals("Teleported alex to 3.000000, 70.000000, -2.000000", alex.awaitMessage(Pattern.compile("Tele")));
    assertEquals(-2, alex.awaitPosition("z -2", p -> p.z() == -2).z());
  }

  @CellTest
  void clicksWorkOnTheChestSlots(Agent agent, Clients clients) {
    Client cid = clients.create("cid");
    agent.command("setblock 0 64 0 chest");
    agent.command("give cid stone 10");
    try (Window chest = cid.openBlock(new BlockPos(0, 64, 0))) {
      chest.moveFromInventory(i -> i.is("stone"), 0);
      // Right-click on ten stone picks up (10 + 1) / 2 = 5 and leaves 5 in slot 0.
      chest.click(0, Click.RIGHT);
      chest.dropCursorIntoFirstEmptySlot();
      // NUMBER_3 swaps chest slot 1 with hotbar slot 3, moving five stone there; the left click on
      // slot 0 then picks up the other five.
      chest.click(1, Click.NUMBER_3);
      chest.click(0, Click.LEFT);
      // Double click gathers matching stacks from the whole window into the cursor: 5 + 5 = 10.
      chest.click(29, Click.DOUBLE);
      assertEquals(10, chest.cursor().amount());
      chest.click(5, Click.LEFT);
      // The left click puts all ten into slot 5, and DROP removes one, leaving 9.
      chest.click(5, Click.DROP);
      assertEquals(9, chest.awaitSlot(5, i -> i.is("stone")).amount());
    }
    // With nine stone in the chest and one dropped, none is left in cid's inventory after the
    // window closes.
    assertEquals(List.of(), cid.inventory().stream().filter(i -> !i.isEmpty()).toList());
  }

  @CellTest
  void theAnvilRenames(Agent agent, Clients clients) {
    Client dan = clients.create("dan");
    agent.command("setblock 4 64 0 anvil");
    agent.player(dan).give(Item.of("iron_sword"));
    try (Window anvil = dan.openBlock(new BlockPos(4, 64, 0))) {
      anvil.moveFromInventory(i -> i.is("iron_sword"), 0);
      anvil.rename("Edge");
      // Shift-click on the anvil's output slot, 2, takes the renamed sword into the inventory.
      anvil.click(2, Click.SHIFT_LEFT);
    }
    assertEquals("Edge", dan.inventory().get(0).name());
  }

  @CellTest
  @ResourcePackAnswer(ResourcePackAnswer.Answer.DECLINE)
  void theRequiredPackIsDeclined(Clients clients) {
    // The pack comes from the class annotation and the answer from the method's, so the one push
    // records DECLINED.
    var push = clients.create("eve").resourcePacks().get(0);
    assertEquals(List.of("DECLINED"), push.statuses());
    assertEquals("https://packs.invalid/p.zip ab12 true", push.url() + " " + push.hash() + " " + push.required());
    assertEquals("the server requires this resource pack", push.problem());
  }

  @CellTest
  void bedrockJoinsABridgingCell(Agent agent, Clients clients) {
    clients.bedrock("fay");
    // A Geyser cell bridges, so the Bedrock client can join; it is read back at full health, 20.
    assertEquals(20.0, agent.player("fay").state().health());
  }
}
