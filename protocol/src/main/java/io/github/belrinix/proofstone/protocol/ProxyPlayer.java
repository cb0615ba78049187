/*
 * Player identified by name and uuid, with nested Position naming current and previous server.
 */
package io.github.belrinix.proofstone.protocol;

public record ProxyPlayer(String name, String uuid, Position proxy) {
    public record Position(String server, String previousServer) {}
}
