/*
 * Holds a block type and a string state map, with no position attached.
 */
package io.github.belrinix.proofstone.protocol;

import java.util.Map;

public record BlockWrite(String type, Map<String, String> state) {}
