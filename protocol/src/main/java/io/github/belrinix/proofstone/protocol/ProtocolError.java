/*
 * Error payload holding a code, a message and an untyped detail object.
 */
package io.github.belrinix.proofstone.protocol;

public record ProtocolError(String code, String message, Object detail) {}
