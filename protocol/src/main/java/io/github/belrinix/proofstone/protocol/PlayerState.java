/*
 * Player snapshot combining identity, stats, Location, string-keyed Item inventory, cursor item
 * and OpenWindow.
 */
package io.github.belrinix.proofstone.protocol;

import java.util.Map;

public record PlayerState(String name, String uuid, int level, double exp, String gamemode, double health,
        Location location, Map<String, Item> inventory, Item cursor, OpenWindow openWindow) {}
