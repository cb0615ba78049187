/*
 * Drives DualAssert with two in-memory records, one for the agent's player view and one for the
 * client's, each fed by a supplier that is called on every read. The tests cover waiting until
 * both sides show an item, the split between one side disagreeing (DisagreeException) and both
 * sides being wrong (an AssertionError starting with FAIL), a throwing side reported as ORACLE
 * MISSING, and a server-only check whose reason is recorded.
 */
package io.github.belrinix.proofstone.core;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belrinix.proofstone.api.BlockPos;
import io.github.belrinix.proofstone.api.Client;
import io.github.belrinix.proofstone.api.DisagreeException;
import io.github.belrinix.proofstone.api.DualAssert;
import io.github.belrinix.proofstone.api.Item;
import io.github.belrinix.proofstone.api.ItemView;
import io.github.belrinix.proofstone.api.PlayerHandle;
import io.github.belrinix.proofstone.api.PlayerState;
import io.github.belrinix.proofstone.api.Position;
import io.github.belrinix.proofstone.api.Window;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class DualAssertWaiterTest {

  /**
   * A stone stack whose pdc holds owner=alex; every other field is empty, zero or null.
   */
  static ItemView stone(int amount) {
    return new ItemView("minecraft:stone", amount, Map.of(), Map.of(), null, List.of(), 0, 0, null,
        Map.of("owner", "alex"), null);
  }

  /** The agent side: the inventory and level that the supplier gives at each poll. */
  record Player(Supplier<List<ItemView>> items, int level) implements PlayerHandle {
    public String name() { return "alex"; }
    /**
     * reset, level and give change nothing and return this, so only the supplier and the fixed
     * level shape the state.
     */
    public PlayerHandle reset() { return this; }
    public PlayerHandle level(int level) { return this; }
    public PlayerHandle give(Item item) { return this; }
    public PlayerState state() {
      // The supplier is called again on each state call, so a changing supplier gives a new
      // inventory at each poll; list index i becomes slot i.
      List<ItemView> list = items.get();
      Map<Integer, ItemView> inventory = new java.util.HashMap<>();
      for (int i = 0; i < list.size(); i++) {
        inventory.put(i, list.get(i));
      }
      return new PlayerState("alex", level, 0, "survival", 20, inventory, ItemView.EMPTY);
    }
    /**
     * Returns the current state without checking the predicate.
     */
    public PlayerState awaitState(String description, Predicate<PlayerState> expected) { return state(); }
  }

  /** The client side: its inventory and level. */
  record Viewer(Supplier<List<ItemView>> items, int level) implements Client {
    public String name() { return "alex"; }
    public void command(String command) {}
    public String awaitMessage(Pattern pattern) { return ""; }
    public Position position() { return new Position(0, 0, 0); }
    public Position awaitPosition(String description, Predicate<Position> expected) { return position(); }
    public Window openBlock(BlockPos pos) { throw new UnsupportedOperationException(); }
    public List<ItemView> inventory() { return items.get(); }
    public int experienceLevel() { return level; }
  }

  @Test
  void amountPassesOnceBothSidesShowTheItem() {
    AtomicInteger polls = new AtomicInteger();
    // Both sides share this supplier, so the counter counts reads from either side together; reads
    // 1 to 4 see an empty slot, and every read from the fifth on sees 3 stone.
    Supplier<List<ItemView>> late = () -> polls.incrementAndGet() < 5 ? List.of(ItemView.EMPTY) : List.of(stone(3));
    DualAssert.item(new Player(late, 0), new Viewer(late, 0)).inInventory(i -> i.is("stone")).amount(3);
    // At least five reads happened before both sides showed 3 stone.
    assertTrue(polls.get() >= 5);
  }

  @Test
  void oneSideRightIsDisagreeAndBothWrongIsFail() {
    // The server shows 3 and the client 2 against an expected 3; one side right gives
    // DisagreeException with each side's observation text.
    var disagree = assertThrows(DisagreeException.class, () -> DualAssert
        .item(new Player(() -> List.of(stone(3)), 0), new Viewer(() -> List.of(stone(2)), 0))
        .inInventory(i -> i.is("stone")).amount(3));
    assertTrue(disagree.serverObserved().startsWith("3 in"), disagree.serverObserved());
    assertTrue(disagree.clientObserved().startsWith("2 in"), disagree.clientObserved());
    // Both sides show level 1 against an expected 5, so both are wrong and the error starts with
    // FAIL.
    var fail = assertThrows(AssertionError.class, () -> DualAssert
        .level(new Player(List::of, 1), new Viewer(List::of, 1)).isEqualTo(5));
    assertTrue(fail.getMessage().startsWith("FAIL:"), fail.getMessage());
  }

  @Test
  void aThrowingSideIsOracleMissing() {
    // PollingOracleWaiter turns the client's throw into an absent side carrying the exception's
    // toString, so the message names client gone.
    var missing = assertThrows(AssertionError.class, () -> DualAssert
        .item(new Player(() -> List.of(stone(1)), 0),
            new Viewer(() -> { throw new IllegalStateException("client gone"); }, 0))
        .inInventory(i -> i.is("stone")));
    assertTrue(missing.getMessage().startsWith("ORACLE MISSING"), missing.getMessage());
    assertTrue(missing.getMessage().contains("client gone"), missing.getMessage());
  }

  @Test
  void levelAndServerOnlyPdc() {
    DualAssert.level(new Player(List::of, 7), new Viewer(List::of, 7)).isEqualTo(7);
    var item = DualAssert.item(new Player(() -> List.of(stone(1)), 0), new Viewer(() -> List.of(stone(1)), 0))
        .inInventory(i -> i.is("stone"));
    // serverOnly takes a reason, which serverOnlyReasons then lists; the pdc is checked against
    // the server side.
    item.serverOnly("the client never sees the pdc").pdc("owner", "alex");
    assertTrue(DualAssert.serverOnlyReasons().contains("the client never sees the pdc"));
    // A blank reason is refused.
    assertThrows(IllegalArgumentException.class, () -> item.serverOnly(" "));
  }
}
