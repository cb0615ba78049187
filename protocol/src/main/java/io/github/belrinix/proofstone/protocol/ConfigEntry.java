/*
 * Pairs a path string with a value of any type, held as Object.
 */
package io.github.belrinix.proofstone.protocol;

public record ConfigEntry(String path, Object value) {}
