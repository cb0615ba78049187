package io.github.belrinix.proofstone.api;

/** World position snapshot. */
public record Position(double x, double y, double z) {
}
