/*
 * Immutable builder for an item to give a player. Each setter validates its argument and returns a
 * new copy, leaving the receiver unchanged. Types and enchantment ids are normalized to a
 * namespaced form. Collections are copied into unmodifiable ones on construction.
 */
package io.github.belrinix.proofstone.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * An immutable item spec for {@link PlayerHandle#give}. Chain as long as
 * needed: {@code Item.of("book").enchant("mending", 1).amount(3)}.
 */
public final class Item {

  private final String type;
  private final int amount;
  private final Map<String, Integer> enchants;
  private final Map<String, Integer> storedEnchants;
  private final String name;
  private final List<String> lore;
  private final int damage;

  private Item(
      String type,
      int amount,
      Map<String, Integer> enchants,
      Map<String, Integer> storedEnchants,
      String name,
      List<String> lore,
      int damage) {
    this.type = type;
    this.amount = amount;
    // Map.copyOf and List.copyOf reject null entries. Map.copyOf keeps no iteration order, so
    // toString may list enchantments in any order.
    this.enchants = Map.copyOf(enchants);
    this.storedEnchants = Map.copyOf(storedEnchants);
    // name may be null. Only name(String) sets it, and that method rejects null.
    this.name = name;
    this.lore = List.copyOf(lore);
    this.damage = damage;
  }

  /** A single item of {@code type}; a bare name means {@code minecraft:}. */
  public static Item of(String type) {
    // A new spec starts at amount 1, with no enchantments, no name, no lore and damage 0.
    return new Item(namespaced(type, "type"), 1, Map.of(), Map.of(), null, List.of(), 0);
  }

  public Item amount(int amount) {
    // Only the lower bound is checked here; any positive amount is accepted.
    if (amount < 1) {
      throw new IllegalArgumentException("amount must be at least 1, was " + amount);
    }
    return new Item(type, amount, enchants, storedEnchants, name, lore, damage);
  }

  /** Applies the enchantment (a bare name means {@code minecraft:}) at {@code level}. */
  public Item enchant(String enchantment, int level) {
    return new Item(type, amount, with(enchants, enchantment, level), storedEnchants, name, lore, damage);
  }

  /** Stores the enchantment at {@code level}, as on an enchanted book. */
  public Item storedEnchant(String enchantment, int level) {
    return new Item(type, amount, enchants, with(storedEnchants, enchantment, level), name, lore, damage);
  }

  /** Renames the item. */
  public Item name(String name) {
    return new Item(type, amount, enchants, storedEnchants, Objects.requireNonNull(name, "name"), lore, damage);
  }

  /** Sets the item's lore lines. */
  public Item lore(String... lines) {
    // List.of copies the varargs and rejects null lines. With no arguments, the lore becomes
    // empty.
    return new Item(type, amount, enchants, storedEnchants, name, List.of(lines), damage);
  }

  /** Damages the item to {@code damage}; zero is pristine. */
  public Item damage(int damage) {
    if (damage < 0) {
      throw new IllegalArgumentException("damage must not be negative, was " + damage);
    }
    return new Item(type, amount, enchants, storedEnchants, name, lore, damage);
  }

  public String type() {
    return type;
  }

  public int amount() {
    return amount;
  }

  public Map<String, Integer> enchants() {
    return enchants;
  }

  public Map<String, Integer> storedEnchants() {
    return storedEnchants;
  }

  public String name() {
    return name;
  }

  public List<String> lore() {
    return lore;
  }

  public int damage() {
    return damage;
  }

  private static Map<String, Integer> with(Map<String, Integer> levels, String enchantment, int level) {
    if (level < 1) {
      throw new IllegalArgumentException("enchantment level must be at least 1, was " + level);
    }
    // Re-applying an enchantment replaces its level. For example, enchant("mending",
    // 1).enchant("minecraft:mending", 2) leaves minecraft:mending at 2, because both names
    // normalize to the same key.
    Map<String, Integer> next = new LinkedHashMap<>(levels);
    next.put(namespaced(enchantment, "enchantment"), level);
    return next;
  }

  private static String namespaced(String id, String what) {
    // The argument name doubles as the null message, so the error names the argument that failed.
    Objects.requireNonNull(id, what);
    if (id.isBlank()) {
      throw new IllegalArgumentException(what + " must not be blank");
    }
    // Only the presence of a colon is checked. "sharpness" becomes "minecraft:sharpness", while
    // "mod:blade" is kept as is.
    return id.indexOf(':') < 0 ? "minecraft:" + id : id;
  }

  @Override
  public String toString() {
    return "Item{" + type + " x" + amount
        + ", enchants=" + enchants
        + ", storedEnchants=" + storedEnchants
        + ", name=" + name
        + ", lore=" + lore
        + ", damage=" + damage
        + "}";
  }
}
