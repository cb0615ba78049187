/*
 * Describes an agent by versions, protocol, platform and a capabilities string list.
 */
package io.github.belrinix.proofstone.protocol;

import java.util.List;

public record Health(String agentVersion, String protocol, String platform, String mcVersion, List<String> capabilities) {}
