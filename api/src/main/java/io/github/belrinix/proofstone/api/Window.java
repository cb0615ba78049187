/*
 * Client-side view of an open container: callers read its type, title, slots and cursor, wait for
 * a slot to match a predicate, click slots, move items in from the player's inventory, drop the
 * cursor item into the first empty slot or rename. Being AutoCloseable, a Window fits
 * try-with-resources and is closed when the block ends.
 */
package io.github.belrinix.proofstone.api;

import java.util.List;
import java.util.function.Predicate;

/**
 * An open container window on the client.
 */
public interface Window extends AutoCloseable {
    /** The inventory type identifier. */
    String type();

    /** The window's title. */
    String title();

    /** All slot stacks, indexed by slot number. */
    List<ItemView> slots();

    /** The item at {@code index}. */
    ItemView slot(int index);

    /** Waits for the item at {@code index} to match {@code predicate}. */
    ItemView awaitSlot(int index, Predicate<ItemView> predicate);

    /**
     * Clicks a slot.
     *
     * @param slot the target slot index
     * @param click how to click it
     */
    void click(int slot, Click click);

    /** The cursor item. */
    ItemView cursor();

    // -- Traversal helpers --

    /**
     * Moves an item matching {@code predicate} from the player's inventory.
     *
     * @param predicate matches the item to move
     * @param ticks count passed along with the move
     */
    void moveFromInventory(Predicate<ItemView> predicate, int ticks);

    /**
     * Puts the item on the cursor into the first empty slot.
     */
    void dropCursorIntoFirstEmptySlot();

    // -- Anvil-ish --

    /**
     * Renames the item.
     *
     * @param name the new item name
     */
    void rename(String name);

    /**
     * Declaring close without a throws clause narrows AutoCloseable.close, so try-with-resources
     * on a Window needs no catch for a checked exception.
     */
    @Override
    void close();
}
