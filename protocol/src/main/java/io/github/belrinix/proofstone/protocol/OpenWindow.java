/*
 * Open window described by type, title and an ordered list of slot items.
 */
package io.github.belrinix.proofstone.protocol;

import java.util.List;

public record OpenWindow(String type, String title, List<Item> slots) {}
