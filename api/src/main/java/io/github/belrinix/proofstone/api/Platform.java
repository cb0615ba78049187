/*
 * Lists the server and proxy platforms a matrix entry may target.
 */
package io.github.belrinix.proofstone.api;

/** The server platforms the matrix can target. */
public enum Platform {
  PAPER,
  FOLIA,
  PURPUR,
  SPIGOT,
  VELOCITY,
  BUNGEECORD,
  FABRIC,
  NEOFORGE,
  GEYSER
}
