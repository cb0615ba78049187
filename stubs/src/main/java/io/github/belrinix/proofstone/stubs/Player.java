/*
 * Stand-in for a joined Minecraft player and what its game client holds: level, position, the 41
 * inventory slots (0-8 hotbar, 9-35 main, 36-39 armour, 40 off hand), the cursor, the open
 * container window with the click kinds computed on its slots, its chat and its resource packs.
 */
package io.github.belrinix.proofstone.stubs;

import io.github.belrinix.proofstone.protocol.Item;
import io.github.belrinix.proofstone.protocol.Location;
import io.github.belrinix.proofstone.protocol.OpenWindow;
import io.github.belrinix.proofstone.protocol.PlayerState;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Player {
  /**
   * Every item stacks to 64 here, whatever its type; in Minecraft, swords, tools and armour stack
   * to 1, and items such as ender pearls stack to 16.
   */
  private static final int MAX_STACK = 64;

  /** A container window open on the client; the slots are the block's own. */
  static final class Open {
    final String type;
    final String title;
    final Item[] slots;
    final boolean anvil;
    String rename;

    Open(String type, String title, Item[] slots, boolean anvil) {
      this.type = type;
      this.title = title;
      this.slots = slots;
      this.anvil = anvil;
    }
  }

  final String name;
  final List<String> chat;
  final List<Map<String, Object>> packs;
  int level;
  double exp;
  double x;
  double y;
  double z;
  Open window;
  private double health;
  private String gamemode;
  private final Item[] inventory = new Item[41];
  private Item cursor;

  Player(String name, List<String> chat, List<Map<String, Object>> packs) {
    this.name = name;
    this.chat = chat;
    this.packs = packs;
    reset();
  }

  /** The offline-mode UUID a server gives the name. */
  static String uuid(String name) {
    return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
  }

  void reset() {
    level = 0;
    exp = 0;
    health = 20;
    gamemode = "survival";
    x = 0.5;
    y = 64;
    z = 0.5;
    java.util.Arrays.fill(inventory, null);
    cursor = null;
    window = null;
  }

  PlayerState state() {
    Map<String, Item> items = new LinkedHashMap<>();
    for (int i = 0; i < inventory.length; i++) {
      if (inventory[i] != null) {
        items.put(String.valueOf(i), inventory[i]);
      }
    }
    OpenWindow open = null;
    if (window != null) {
      List<Item> slots = new ArrayList<>();
      for (int i = 0; i < size(); i++) {
        slots.add(get(i));
      }
      open = new OpenWindow(window.type, window.title, slots);
    }
    return new PlayerState(name, uuid(name), level, exp, gamemode, health,
        new Location("world", x, y, z, 0, 0), items, cursor, open);
  }

  /** Adds a stack to the hotbar and main inventory, as a pickup does; what finds no room is dropped. */
  void add(Item item) {
    // Whatever is left after both passes is discarded here, whereas Minecraft drops the overflow
    // into the world as an item entity.
    Item left = item;
    for (int pass = 0; pass < 2; pass++) {
      for (int i = 0; i < 36 && left != null; i++) {
        if (pass == 0 ? same(inventory[i], left) : inventory[i] == null) {
          int have = inventory[i] == null ? 0 : inventory[i].amount();
          int moved = Math.min(MAX_STACK - have, left.amount());
          inventory[i] = amount(left, have + moved);
          left = amount(left, left.amount() - moved);
        }
      }
    }
  }

  // The window's slots: the container's, then the main inventory, then the hotbar.
  private int size() {
    return window.slots.length + 36;
  }

  private Item get(int slot) {
    int n = window.slots.length;
    return slot < n ? window.slots[slot] : inventory[hotbarLast(slot - n)];
  }

  private void set(int slot, Item item) {
    int n = window.slots.length;
    if (slot < n) {
      window.slots[slot] = item;
    } else {
      inventory[hotbarLast(slot - n)] = item;
    }
  }

  private static int hotbarLast(int slot) {
    return slot < 27 ? slot + 9 : slot - 27;
  }

  void click(int slot, String click) {
    if (window.anvil && slot == 2) {
      takeOutput(click);
      return;
    }
    Item held = get(slot);
    switch (click) {
      case "LEFT" -> {
        if (cursor != null && same(held, cursor)) {
          int moved = Math.min(MAX_STACK - held.amount(), cursor.amount());
          set(slot, amount(held, held.amount() + moved));
          cursor = amount(cursor, cursor.amount() - moved);
        } else {
          set(slot, cursor);
          cursor = held;
        }
      }
      case "RIGHT" -> {
        if (cursor == null) {
          if (held != null) {
            int half = (held.amount() + 1) / 2;
            cursor = amount(held, half);
            set(slot, amount(held, held.amount() - half));
          }
        } else if (held == null || same(held, cursor) && held.amount() < MAX_STACK) {
          set(slot, amount(cursor, (held == null ? 0 : held.amount()) + 1));
          cursor = amount(cursor, cursor.amount() - 1);
        } else if (!same(held, cursor)) {
          set(slot, cursor);
          cursor = held;
        }
      }
      case "SHIFT_LEFT", "SHIFT_RIGHT" -> quickMove(slot);
      // DROP removes one item and CTRL_DROP removes the whole stack, and the removed items vanish;
      // in Minecraft they are thrown into the world as an item entity.
      case "DROP" -> set(slot, held == null ? null : amount(held, held.amount() - 1));
      case "CTRL_DROP" -> set(slot, null);
      case "DOUBLE" -> {
        for (int i = 0; i < size() && cursor != null && cursor.amount() < MAX_STACK; i++) {
          Item other = get(i);
          if (same(other, cursor) && !(window.anvil && i == 2)) {
            int moved = Math.min(MAX_STACK - cursor.amount(), other.amount());
            cursor = amount(cursor, cursor.amount() + moved);
            set(i, amount(other, other.amount() - moved));
          }
        }
      }
      case "SWAP_OFFHAND" -> swap(slot, 40);
      default -> swap(slot, Integer.parseInt(click.substring("NUMBER_".length())) - 1);
    }
    if (window.anvil) {
      rename(window.rename);
    }
  }

  private void swap(int slot, int inventorySlot) {
    Item held = get(slot);
    set(slot, inventory[inventorySlot]);
    inventory[inventorySlot] = held;
  }

  /** Moves the stack between the container and the inventory, filling like stacks first. */
  private void quickMove(int from) {
    int n = window.slots.length;
    int lo = from < n ? n : 0;
    int hi = from < n ? size() : window.anvil ? 2 : n;
    Item moving = get(from);
    for (int pass = 0; pass < 2; pass++) {
      for (int i = lo; i < hi && moving != null; i++) {
        Item there = get(i);
        if (pass == 0 ? same(there, moving) : there == null) {
          int have = there == null ? 0 : there.amount();
          int moved = Math.min(MAX_STACK - have, moving.amount());
          set(i, amount(moving, have + moved));
          moving = amount(moving, moving.amount() - moved);
        }
      }
    }
    set(from, moving);
  }

  /** The anvil's output is its first input renamed; taking it uses the input up. */
  private void takeOutput(String click) {
    // Taking the output here neither needs nor costs experience levels, unlike a survival anvil in
    // Minecraft, which charges levels for a rename.
    Item output = window.slots[2];
    if (output == null || cursor != null && !click.startsWith("SHIFT")) {
      return;
    }
    if (click.startsWith("SHIFT")) {
      add(output);
    } else {
      cursor = output;
    }
    window.slots[0] = null;
    window.slots[2] = null;
    window.rename = null;
  }

  void rename(String text) {
    if (!window.anvil) {
      throw new StandInServer.Refusal("NOT_AN_ANVIL", window.title + " renames nothing");
    }
    window.rename = text;
    Item input = window.slots[0];
    window.slots[2] = input == null || text == null || text.equals(input.name()) ? null
        : new Item(input.type(), input.amount(), input.enchants(), input.storedEnchants(), text,
            input.lore(), input.damage(), input.repairCost(), input.pdc(), input.raw());
  }

  /** Closing gives back what an anvil's inputs and the cursor held. */
  void close() {
    if (window != null && window.anvil) {
      add(window.slots[0]);
      add(window.slots[1]);
      java.util.Arrays.fill(window.slots, null);
    }
    add(cursor);
    cursor = null;
    window = null;
  }

  private static boolean same(Item a, Item b) {
    return a != null && b != null && a.equals(amount(b, a.amount()));
  }

  private static Item amount(Item item, int amount) {
    return item == null || amount <= 0 ? null : new Item(item.type(), amount, item.enchants(),
        item.storedEnchants(), item.name(), item.lore(), item.damage(), item.repairCost(), item.pdc(), item.raw());
  }
}
