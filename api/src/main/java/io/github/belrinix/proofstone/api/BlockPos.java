package io.github.belrinix.proofstone.api;

/** Block coordinates. */
public record BlockPos(int x, int y, int z) {}
