/*
 * Generic wrapper carrying an ok flag, a typed data payload and a ProtocolError.
 */
package io.github.belrinix.proofstone.protocol;

public record Envelope<T>(boolean ok, T data, ProtocolError error) {}
