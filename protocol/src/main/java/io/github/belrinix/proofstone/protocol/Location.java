/*
 * Position in a named world as double coordinates plus yaw and pitch.
 */
package io.github.belrinix.proofstone.protocol;

public record Location(String world, double x, double y, double z, double yaw, double pitch) {}
