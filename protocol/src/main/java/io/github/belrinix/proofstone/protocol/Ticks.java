/*
 * Holds a global long tick count and per-key long counts in regions.
 */
package io.github.belrinix.proofstone.protocol;

import java.util.Map;

public record Ticks(long global, Map<String, Long> regions) {}
