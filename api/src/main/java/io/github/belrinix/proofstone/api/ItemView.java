/*
 * Immutable snapshot of one item as either oracle reports it, compared field by field in
 * assertions. Equality and hashing cover type, amount, enchantments, name, lore, damage, repair
 * cost and custom data. They skip the persistent data container and the raw handle, so views
 * differing only there are equal. EMPTY stands for an empty slot.
 */
package io.github.belrinix.proofstone.api;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * An item's observable contract, as either oracle sees it. Enchantment keys
 * are namespaced ids.
 */
public final class ItemView {

  /** Nothing in the slot. */
  public static final ItemView EMPTY =
      new ItemView("minecraft:air", 0, Map.of(), Map.of(), null, List.of(), 0, 0, null);

  private final String type;
  private final int amount;
  private final Map<String, Integer> enchants;
  private final Map<String, Integer> storedEnchants;
  private final String name;
  private final List<String> lore;
  private final int damage;
  private final int repairCost;
  private final Map<String, Object> customData;
  private final Map<String, Object> pdc;
  private final String raw;

  public ItemView(
      String type,
      int amount,
      Map<String, Integer> enchants,
      Map<String, Integer> storedEnchants,
      String name,
      List<String> lore,
      int damage,
      int repairCost,
      Map<String, Object> customData) {
    // The short constructor leaves pdc and raw null, so views built through it report neither as
    // observed.
    this(type, amount, enchants, storedEnchants, name, lore, damage, repairCost, customData, null, null);
  }

  public ItemView(
      String type,
      int amount,
      Map<String, Integer> enchants,
      Map<String, Integer> storedEnchants,
      String name,
      List<String> lore,
      int damage,
      int repairCost,
      Map<String, Object> customData,
      Map<String, Object> pdc,
      String raw) {
    // type is the only field checked for null here. name, customData, pdc and raw may be null. The
    // enchant maps and lore must be non-null, because copying them rejects null.
    this.type = Objects.requireNonNull(type, "type");
    this.amount = amount;
    this.enchants = Map.copyOf(enchants);
    this.storedEnchants = Map.copyOf(storedEnchants);
    this.name = name;
    this.lore = List.copyOf(lore);
    this.damage = damage;
    this.repairCost = repairCost;
    // null when no custom data was carried
    this.customData = customData == null ? null : Map.copyOf(customData);
    // null when no PDC was observed; empty when it was and the stack carries none
    this.pdc = pdc == null ? null : Map.copyOf(pdc);
    this.raw = raw;
  }

  public String type() {
    return type;
  }

  /** Whether this item is of type {@code id}; a bare id means {@code minecraft:}. */
  public boolean is(String id) {
    // The argument is normalized the same way as in Item, so is("stone") compares against
    // "minecraft:stone". The stored type is compared as is, so a bare stored type never matches. A
    // null id throws.
    return type.equals(id.indexOf(':') < 0 ? "minecraft:" + id : id);
  }

  public int amount() {
    return amount;
  }

  /** An amount of 0 or less marks an empty slot. */
  public boolean isEmpty() {
    // Negative amounts also count as empty. DualAssert's item selection therefore skips EMPTY and
    // any zero or negative stack.
    return amount <= 0;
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

  public int repairCost() {
    return repairCost;
  }

  public Map<String, Object> customData() {
    return customData;
  }

  /**
   * The stack's persistent data container. Null means it was never observed,
   * empty means it was and the stack carries no entries.
   */
  public Map<String, Object> pdc() {
    // DualAssert's pdc check treats a null map as no match.
    return pdc;
  }

  /** The raw item handle, or null when none was carried. */
  public String raw() {
    return raw;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ItemView other)) {
      return false;
    }
    // pdc and raw take no part in equality
    return amount == other.amount
        && damage == other.damage
        && repairCost == other.repairCost
        && type.equals(other.type)
        && enchants.equals(other.enchants)
        && storedEnchants.equals(other.storedEnchants)
        && Objects.equals(name, other.name)
        && lore.equals(other.lore)
        && Objects.equals(customData, other.customData);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, so equal views always have equal hashes.
    return Objects.hash(type, amount, enchants, storedEnchants, name, lore, damage, repairCost, customData);
  }

  @Override
  public String toString() {
    // Prints pdc even though equality ignores it, so two equal views may print differently. raw is
    // left out.
    return "ItemView{" + type + " x" + amount
        + ", enchants=" + enchants
        + ", storedEnchants=" + storedEnchants
        + ", name=" + name
        + ", lore=" + lore
        + ", damage=" + damage
        + ", repairCost=" + repairCost
        + ", customData=" + customData
        + ", pdc=" + pdc
        + '}';
  }

}
