/*
 * Item stack snapshot: type, amount, two enchantment maps, name, lore, nullable damage and repair
 * cost, raw text.
 */
package io.github.belrinix.proofstone.protocol;

import java.util.List;
import java.util.Map;

public record Item(String type, int amount, Map<String, Integer> enchants, Map<String, Integer> storedEnchants, String name,
        List<String> lore, Integer damage, Integer repairCost, Map<String, Object> pdc, String raw) {}
