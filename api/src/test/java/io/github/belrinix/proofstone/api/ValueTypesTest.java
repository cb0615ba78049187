/*
 * Exercises the api value types through their public factories and accessors: building item specs,
 * item views as the client and server report them, number-key clicks and captured events. Each
 * test pairs the accepted form of a value with the inputs that must be rejected.
 */
package io.github.belrinix.proofstone.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ValueTypesTest {

  @Test
  void itemSpecNamespacesAndReplacesEnchantLevels() {
    // The test expects "mending" to be namespaced to "minecraft:mending", so the second enchant
    // names the same key and replaces level 1 with level 2 instead of adding a second entry.
    Item item = Item.of("book").enchant("mending", 1).enchant("minecraft:mending", 2).amount(3);
    assertEquals("minecraft:book", item.type());
    assertEquals(Map.of("minecraft:mending", 2), item.enchants());
    // A type that already has a namespace is expected to be kept as given.
    assertEquals("mod:blade", Item.of("mod:blade").type());
    // The expected lower bounds: an amount of zero and an enchant level of zero are rejected, and
    // so is a negative damage. A blank type is rejected as well.
    assertThrows(IllegalArgumentException.class, () -> Item.of("stone").amount(0));
    assertThrows(IllegalArgumentException.class, () -> Item.of("stone").enchant("unbreaking", 0));
    assertThrows(IllegalArgumentException.class, () -> Item.of("stone").damage(-1));
    assertThrows(IllegalArgumentException.class, () -> Item.of(" "));
  }

  @Test
  void itemViewMatchesTypeAndIgnoresPdcAndRawInEquality() {
    // The view `a` carries a pdc map and a raw string; `b` has null for both, and otherwise the
    // same values.
    ItemView a = new ItemView("minecraft:stone", 2, Map.of(), Map.of(), null, List.of(), 0, 0, null,
        Map.of("k", 1), "raw-a");
    ItemView b = new ItemView("minecraft:stone", 2, Map.of(), Map.of(), null, List.of(), 0, 0, null,
        null, null);
    assertTrue(a.is("stone"));
    assertFalse(a.is("dirt"));
    // The views must be equal and have equal hash codes although their pdc and raw values differ,
    // so both must be left out of equals and hashCode.
    assertEquals(a, b);
    assertEquals(a.hashCode(), b.hashCode());
    assertNotEquals(a, ItemView.EMPTY);
    assertTrue(ItemView.EMPTY.isEmpty());
    assertFalse(a.isEmpty());
  }

  @Test
  void clickNumberMapsKeysOneToNine() {
    // Only keys 1 through 9 are expected to map to a Click; the bounds 0 and 10 must throw.
    assertEquals(Click.NUMBER_1, Click.number(1));
    assertEquals(Click.NUMBER_9, Click.number(9));
    assertThrows(IllegalArgumentException.class, () -> Click.number(0));
    assertThrows(IllegalArgumentException.class, () -> Click.number(10));
  }

  @Test
  void capturedEventFieldFallsBackToGetterAndRejectsFractions() {
    // The fields hold the key "getAmount", not "amount", so reading "amount" only works through
    // the getter fallback.
    CapturedEvent event = new CapturedEvent("org.bukkit.event.Test", 1, "main",
        Map.of("getAmount", 3, "ratio", 3.5));
    assertEquals(3, event.field("amount"));
    assertEquals(3, event.getInt("amount"));
    // The value 3.5 has a fraction, so getInt must refuse it rather than truncate it to 3.
    assertThrows(IllegalStateException.class, () -> event.getInt("ratio"));
    IllegalStateException missing =
        assertThrows(IllegalStateException.class, () -> event.field("other"));
    // The message for a missing field is expected to name the getter key that does exist, so a
    // failing test shows which keys were present.
    assertTrue(missing.getMessage().contains("getAmount"), missing.getMessage());
  }
}
