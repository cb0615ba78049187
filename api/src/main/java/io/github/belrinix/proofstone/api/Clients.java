/*
 * Factory for named clients. Bedrock clients are optional, and the default throws with a message
 * naming BEDROCK_CLIENT.
 */
package io.github.belrinix.proofstone.api;

/** Port for creating clients. */
public interface Clients {

  Client create(String name);

  /** A Bedrock client; throws where the implementation cannot join one. */
  default Client bedrock(String name) {
    throw new UnsupportedOperationException(
        "this Clients implementation cannot join a Bedrock client"
            + " (Capability.BEDROCK_CLIENT); override bedrock");
  }
}
