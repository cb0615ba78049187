/*
 * Pairs a command string with a timeout in milliseconds, kept as a nullable Integer.
 */
package io.github.belrinix.proofstone.protocol;

public record Command(String command, Integer timeoutMs) {}
