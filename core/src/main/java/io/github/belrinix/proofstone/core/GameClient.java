/*
 * Acts as one player's game client through the agent's /clients/<name> resources. `view` reads the
 * player state as that client sees it, and `post` sends an action and returns the state in the
 * reply. Position, inventory, level and resource packs are read from the agent, while chat reads
 * keep a local cursor in `read`. GameWindow and GameClients drive the client through `post` and
 * `view`.
 */
package io.github.belrinix.proofstone.core;

import io.github.belrinix.proofstone.api.BlockPos;
import io.github.belrinix.proofstone.api.Client;
import io.github.belrinix.proofstone.api.ItemView;
import io.github.belrinix.proofstone.api.Position;
import io.github.belrinix.proofstone.api.ResourcePackPush;
import io.github.belrinix.proofstone.api.Window;
import io.github.belrinix.proofstone.protocol.Command;
import io.github.belrinix.proofstone.protocol.Location;
import io.github.belrinix.proofstone.protocol.OpenWindow;
import io.github.belrinix.proofstone.protocol.PlayerState;
import io.github.belrinix.proofstone.protocol.ProxyPlayer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/** A player as its own game client sees it: the client oracle. */
final class GameClient implements Client {
  /**
   * `inventory()` always returns slots 0 to 40; a slot the state does not report comes back as
   * EMPTY.
   */
  private static final int INVENTORY_SLOTS = 41;

  private final AgentClient server;
  private final String name;
  /**
   * The index just past the last chat message that `awaitMessage` returned.
   */
  private int read;

  GameClient(AgentClient server, String name) {
    this.server = server;
    this.name = name;
  }

  PlayerState post(String action, Object body) {
    return server.post(path(action), body, PlayerState.class);
  }

  private String path(String action) {
    return "/clients/" + AgentClient.encode(name) + action;
  }

  PlayerState view() {
    return server.get(path(""), PlayerState.class);
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public void command(String command) {
    server.post(path("/command"), new Command(command, null), Object.class);
  }

  /** The next chat message after the last one awaited that matches. */
  @Override
  public synchronized String awaitMessage(Pattern pattern) {
    // Polls the whole chat list until a message at or after `read` matches. Earlier messages are
    // skipped, so the same line is never returned twice.
    List<?> chat = Await.until("a chat message matching " + pattern + " for " + name,
        () -> server.get(path("/chat"), List.class),
        messages -> messages.stream().skip(read).anyMatch(m -> pattern.matcher((String) m).find()));
    // The loop has no bound but always ends, because the list it scans is the same one in which
    // the predicate found a match at or after `read`. For example, with read 2 and a match at
    // index 3, it returns message 3 and sets read to 4.
    for (int i = read; ; i++) {
      if (pattern.matcher((String) chat.get(i)).find()) {
        read = i + 1;
        return (String) chat.get(i);
      }
    }
  }

  @Override
  public Position position() {
    Location at = view().location();
    return new Position(at.x(), at.y(), at.z());
  }

  @Override
  public Position awaitPosition(String description, Predicate<Position> expected) {
    return Await.until(name + " at " + description, this::position, expected);
  }

  @Override
  public Window openBlock(BlockPos pos) {
    // The reply to /open carries the window that opened, and its type and title are fixed into the
    // GameWindow.
    OpenWindow window = post("/open", pos).openWindow();
    return new GameWindow(this, window.type(), window.title());
  }

  @Override
  public List<ItemView> inventory() {
    PlayerState state = view();
    List<ItemView> slots = new ArrayList<>();
    for (int i = 0; i < INVENTORY_SLOTS; i++) {
      // Slot keys are decimal strings; a missing key gives null, which `view` turns into EMPTY.
      slots.add(AgentClient.view(state.inventory().get(String.valueOf(i))));
    }
    return slots;
  }

  @Override
  public int experienceLevel() {
    return view().level();
  }

  @Override
  public void transferTo(String target) {
    // The body is the JSON object {"server": target}; the reply is parsed as a ProxyPlayer and
    // then discarded.
    server.post(path("/transfer"), java.util.Map.of("server", target), ProxyPlayer.class);
  }

  @Override
  public List<ResourcePackPush> resourcePacks() {
    // `call` is used directly because `get` takes only a Class, and this answer is a
    // List<ResourcePackPush>.
    return server.call("GET", path("/packs"), null,
        AgentClient.JSON.getTypeFactory().constructCollectionType(List.class, ResourcePackPush.class));
  }
}
