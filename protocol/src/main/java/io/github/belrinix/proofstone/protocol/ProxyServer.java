/*
 * One server entry: name, address, online flag and integer player count.
 */
package io.github.belrinix.proofstone.protocol;

public record ProxyServer(String name, String address, boolean online, int players) {}
