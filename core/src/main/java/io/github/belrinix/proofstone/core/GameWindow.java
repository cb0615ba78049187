/*
 * Acts as a container window on one GameClient. Each read of the slots re-fetches the client's
 * view, and a missing open window counts as closed. Clicks, renames and close are posted through
 * the client. The two helper moves rely on the last 36 slots being the player's inventory and the
 * rest belonging to the container.
 */
package io.github.belrinix.proofstone.core;

import io.github.belrinix.proofstone.api.Click;
import io.github.belrinix.proofstone.api.ItemView;
import io.github.belrinix.proofstone.api.Window;
import io.github.belrinix.proofstone.protocol.OpenWindow;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** A container window open on a game client; its last 36 slots are the player's inventory. */
final class GameWindow implements Window {
  private static final int INVENTORY_SLOTS = 36;

  private final GameClient client;
  private final String type;
  private final String title;

  GameWindow(GameClient client, String type, String title) {
    this.client = client;
    this.type = type;
    this.title = title;
  }

  @Override
  public String type() {
    return type;
  }

  @Override
  public String title() {
    return title;
  }

  @Override
  public List<ItemView> slots() {
    // Each call asks the agent afresh; if the window is gone, this throws instead of returning
    // stale slots.
    OpenWindow open = client.view().openWindow();
    if (open == null) {
      throw new IllegalStateException(title + " is closed");
    }
    return open.slots().stream().map(AgentClient::view).collect(Collectors.toList());
  }

  @Override
  public ItemView slot(int index) {
    // The index covers the whole window, container part first; an index out of range throws
    // IndexOutOfBoundsException.
    return slots().get(index);
  }

  @Override
  public ItemView awaitSlot(int index, Predicate<ItemView> predicate) {
    return Await.until("slot " + index + " of " + title, () -> slot(index), predicate);
  }

  @Override
  public void click(int slot, Click click) {
    // The slot index and the Click constant's name are posted, and the state in the reply is
    // ignored.
    client.post("/click", Map.of("slot", slot, "click", click.name()));
  }

  @Override
  public ItemView cursor() {
    return AgentClient.view(client.view().cursor());
  }

  /** Shift-clicks the first matching inventory stack into the container, then waits the ticks. */
  @Override
  public void moveFromInventory(Predicate<ItemView> predicate, int ticks) {
    List<ItemView> slots = slots();
    // Only the inventory part is scanned; for example, a window of 63 slots is scanned from 27 to
    // 62.
    for (int i = slots.size() - INVENTORY_SLOTS; i < slots.size(); i++) {
      if (!slots.get(i).isEmpty() && predicate.test(slots.get(i))) {
        click(i, Click.SHIFT_LEFT);
        try {
          // One tick is taken as 50 ms; the long multiply keeps a large tick count from
          // overflowing an int. An interrupt cuts the wait short, with the flag set again.
          TimeUnit.MILLISECONDS.sleep(ticks * 50L);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
        return;
      }
    }
    throw new IllegalStateException("no inventory stack matches in " + title + ": " + slots);
  }

  @Override
  public void dropCursorIntoFirstEmptySlot() {
    List<ItemView> slots = slots();
    // Only the container part is scanned, from 0 up to size minus 36. A left click on the first
    // empty slot places the cursor stack there.
    for (int i = 0; i < slots.size() - INVENTORY_SLOTS; i++) {
      if (slots.get(i).isEmpty()) {
        click(i, Click.LEFT);
        return;
      }
    }
    throw new IllegalStateException(title + " has no empty slot");
  }

  @Override
  public void rename(String name) {
    client.post("/rename", Map.of("name", name));
  }

  @Override
  public void close() {
    // The close action is posted for the client; it is not checked that the window was open.
    client.post("/close", Map.of());
  }
}
