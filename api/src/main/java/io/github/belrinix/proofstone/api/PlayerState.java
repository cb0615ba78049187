/*
 * Immutable record of one player's name, level, experience, game mode, health, slot-keyed
 * inventory and cursor item.
 */
package io.github.belrinix.proofstone.api;

import java.util.Map;

/**
 * Snapshot of the player's core state.
 *
 * @param name      player name
 * @param level     experience level
 * @param exp       experience
 * @param gamemode  game mode name
 * @param health    current health
 * @param inventory inventory items, keyed by slot index
 * @param cursor    item held on the cursor
 */
public record PlayerState(
        String name,
        int level,
        double exp,
        String gamemode,
        double health,
        Map<Integer, ItemView> inventory,
        ItemView cursor
) {
    public PlayerState {
        // Map.copyOf stores an unmodifiable copy, so later changes to the caller's map don't show
        // here; a null map, key or value throws NullPointerException.
        inventory = Map.copyOf(inventory);
    }
}
