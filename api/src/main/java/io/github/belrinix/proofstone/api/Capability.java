/*
 * Lists the harness features a cell may report. Tests read the reported set rather than assuming a
 * feature is there.
 */
package io.github.belrinix.proofstone.api;

/**
 * What a harness provides at one coordinate: support must be <em>reported</em>,
 * it is never assumed.
 */
public enum Capability {
  BUKKIT_EVENTS,
  CONSOLE,
  FOLIA_REGIONS,
  SIMULATED_BEDROCK,
  PROXY,
  TOPOLOGY,
  DATAPACKS_VANILLA,
  RESOURCE_PACKS,
  MODS,
  BEDROCK_CLIENT
}
