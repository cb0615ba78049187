/*
 * Assertion error raised when both oracles answered but only one met the expectation. It carries
 * each side's rendered observation beside the message.
 */
package io.github.belrinix.proofstone.api;

/**
 * Both oracles answered and differed on whether the expectation holds
 * ({@code DISAGREE:}).
 */
public final class DisagreeException extends AssertionError {

  /**
   * Fixed serial version for this Serializable error type.
   */
  private static final long serialVersionUID = 1L;

  private final String serverObserved;
  private final String clientObserved;

  public DisagreeException(String message, String serverObserved, String clientObserved) {
    super(message);
    this.serverObserved = serverObserved;
    this.clientObserved = clientObserved;
  }

  /** The agent oracle's truth, as text. */
  public String serverObserved() {
    return serverObserved;
  }

  /** The client oracle's truth, as text. */
  public String clientObserved() {
    return clientObserved;
  }
}
