package io.github.belrinix.proofstone.core;

import io.github.belrinix.proofstone.protocol.ProtocolError;

/** An error envelope from an agent or a client. */
public final class AgentException extends RuntimeException {
  private final transient ProtocolError error;

  AgentException(ProtocolError error) {
    super(error.code() + ": " + error.message());
    this.error = error;
  }

  public ProtocolError error() {
    return error;
  }
}
