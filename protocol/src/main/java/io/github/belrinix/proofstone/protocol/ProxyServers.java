/*
 * Wraps the list of ProxyServer entries in a single record.
 */
package io.github.belrinix.proofstone.protocol;

import java.util.List;

public record ProxyServers(List<ProxyServer> servers) {}
