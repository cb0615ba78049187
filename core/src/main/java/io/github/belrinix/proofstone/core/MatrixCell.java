package io.github.belrinix.proofstone.core;

import io.github.belrinix.proofstone.api.Capability;
import io.github.belrinix.proofstone.api.Cell;
import io.github.belrinix.proofstone.api.Platform;
import io.github.belrinix.proofstone.protocol.Health;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/** One matrix coordinate, with the capabilities that its agent reported. */
record MatrixCell(String platform, String version, String javaTag, boolean bridged, Set<Capability> capabilities)
    implements Cell {

  static MatrixCell of(Platform platform, String version, Health health) {
    Set<Capability> capabilities = EnumSet.noneOf(Capability.class);
    // A name this API does not know is not a capability it can require.
    health.capabilities().stream()
        .filter(name -> Arrays.stream(Capability.values()).anyMatch(c -> c.name().equals(name)))
        .forEach(name -> capabilities.add(Capability.valueOf(name)));
    return new MatrixCell(platform.name().toLowerCase(Locale.ROOT), version, javaTag(version),
        platform == Platform.GEYSER, Set.copyOf(capabilities));
  }

  /** The Java feature version that a Minecraft version's server needs; proxies run on 17. */
  static String javaTag(String version) {
    if (!version.startsWith("1.")) {
      return "17";
    }
    String[] parts = version.split("\\.");
    int minor = Integer.parseInt(parts[1]);
    int patch = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
    if (minor > 20 || minor == 20 && patch >= 5) {
      return "21";
    }
    return minor >= 18 ? "17" : minor == 17 ? "16" : "8";
  }
}
