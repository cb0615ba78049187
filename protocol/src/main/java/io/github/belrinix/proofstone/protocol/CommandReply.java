package io.github.belrinix.proofstone.protocol;

/**
 * Wraps one raw string returned for a command, with no parsing.
 */
public record CommandReply(String raw) {}
