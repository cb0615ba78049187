/*
 * Immutable carrier pairing a block's world and integer coordinates with its type and string-keyed
 * state.
 */
package io.github.belrinix.proofstone.protocol;

import java.util.Map;

public record Block(String world, int x, int y, int z, String type, Map<String, String> state) {}
