/*
 * Lists the inventory click kinds. The nine number-key clicks are declared contiguously, so a key
 * number maps to its constant by ordinal offset.
 */
package io.github.belrinix.proofstone.api;

/** An inventory action on a slot. */
public enum Click {
  /** A left click on the slot. */
  LEFT,
  /** A right click on the slot. */
  RIGHT,
  /** A shift-click: quick-moves the slot. */
  SHIFT_LEFT,
  /** A shift-right-click, quick-moving like {@link #SHIFT_LEFT}. */
  SHIFT_RIGHT,
  /** A number-key hotbar swap with the first hotbar key. */
  NUMBER_1,
  NUMBER_2,
  NUMBER_3,
  NUMBER_4,
  NUMBER_5,
  NUMBER_6,
  NUMBER_7,
  NUMBER_8,
  /** The ninth hotbar key. */
  NUMBER_9,
  /** Dropping from the slot, as the drop key does. */
  DROP,
  /** Dropping the whole slot stack, as ctrl-drop does. */
  CTRL_DROP,
  /** The double-click collect. */
  DOUBLE,
  /** The off-hand swap key. */
  SWAP_OFFHAND;

  /**
   * The number-key click for {@code n} in 1..9.
   *
   * @throws IllegalArgumentException for {@code n} outside 1..9
   */
  public static Click number(int n) {
    if (n < 1 || n > 9) {
      throw new IllegalArgumentException("number key must be 1..9, was " + n);
    }
    // This relies on NUMBER_1 through NUMBER_9 staying adjacent and in order. For n=3 it takes
    // NUMBER_1's ordinal plus 2, which is NUMBER_3.
    return Click.values()[NUMBER_1.ordinal() + n - 1];
  }
}
