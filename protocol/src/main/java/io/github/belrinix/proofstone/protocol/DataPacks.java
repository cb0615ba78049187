/*
 * Groups two string lists of pack names, one enabled and one available.
 */
package io.github.belrinix.proofstone.protocol;

import java.util.List;

public record DataPacks(List<String> enabled, List<String> available) {}
