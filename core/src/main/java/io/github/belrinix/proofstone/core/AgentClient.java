/*
 * Turns each Agent call into an HTTP request against one base address and unwraps the JSON
 * Envelope of the answer in `call`, which every other request goes through. A non-ok envelope
 * becomes an AgentException, and an I/O failure becomes an UncheckedIOException. The Player and
 * Plugin records and the Probe class build their paths under /players, /plugins and /events on the
 * same client. The static `view` and `state` convert protocol records into api value types, and
 * GameClient and GameWindow reuse them. A Probe holds server-side cursor state that it advances on
 * each read.
 */
package io.github.belrinix.proofstone.core;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import io.github.belrinix.proofstone.api.Agent;
import io.github.belrinix.proofstone.api.CapturedEvent;
import io.github.belrinix.proofstone.api.EventProbe;
import io.github.belrinix.proofstone.api.Events;
import io.github.belrinix.proofstone.api.Item;
import io.github.belrinix.proofstone.api.ItemView;
import io.github.belrinix.proofstone.api.PlayerHandle;
import io.github.belrinix.proofstone.api.PlayerState;
import io.github.belrinix.proofstone.api.PluginHandle;
import io.github.belrinix.proofstone.protocol.Command;
import io.github.belrinix.proofstone.protocol.CommandReply;
import io.github.belrinix.proofstone.protocol.ConfigEntry;
import io.github.belrinix.proofstone.protocol.Envelope;
import io.github.belrinix.proofstone.protocol.EventPage;
import io.github.belrinix.proofstone.protocol.EventSubscribe;
import io.github.belrinix.proofstone.protocol.Health;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** The {@link Agent} of one server, over HTTP and JSON; every answer is an {@link Envelope}. */
final class AgentClient implements Agent {
  /**
   * Answers that carry fields the protocol records lack still parse. The mapper is static and
   * package-visible, so GameClient builds its collection types from it too.
   */
  static final ObjectMapper JSON =
      new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  /**
   * One HTTP client serves every AgentClient, including the per-backend clients that CellServer
   * creates.
   */
  private static final HttpClient HTTP = HttpClient.newHttpClient();

  /**
   * Every path is appended to this string as it stands. CellServer gives a backend client a base
   * that ends in "/backends/<name>", so its requests are routed through the proxy.
   */
  private final String base;

  /** @param base the agent's address, such as {@code http://localhost:25575} */
  AgentClient(String base) {
    this.base = base;
  }

  <T> T call(String method, String path, Object body, JavaType type) {
    // A null body sends a request with no body; any other body is written as JSON bytes. Success
    // is decided by the envelope's ok flag, not by the HTTP status code.
    try {
      HttpRequest request = HttpRequest.newBuilder(URI.create(base + path))
          .header("Content-Type", "application/json")
          .method(method, body == null ? HttpRequest.BodyPublishers.noBody()
              : HttpRequest.BodyPublishers.ofByteArray(JSON.writeValueAsBytes(body)))
          .build();
      String answer = HTTP.send(request, HttpResponse.BodyHandlers.ofString()).body();
      Envelope<T> envelope =
          JSON.readValue(answer, JSON.getTypeFactory().constructParametricType(Envelope.class, type));
      if (!envelope.ok()) {
        throw new AgentException(envelope.error());
      }
      return envelope.data();
    } catch (IOException e) {
      throw new UncheckedIOException(method + " " + base + path, e);
    } catch (InterruptedException e) {
      // The interrupt flag is set again before the exception is thrown, so callers further up can
      // still see the interruption.
      Thread.currentThread().interrupt();
      throw new IllegalStateException("interrupted: " + method + " " + base + path, e);
    }
  }

  <T> T get(String path, Class<T> type) {
    return call("GET", path, null, JSON.constructType(type));
  }

  <T> T post(String path, Object body, Class<T> type) {
    return call("POST", path, body, JSON.constructType(type));
  }

  /**
   * Names and keys are form-encoded in UTF-8 before they go into paths and queries; for example,
   * "my key" becomes "my+key".
   */
  static String encode(String text) {
    return URLEncoder.encode(text, StandardCharsets.UTF_8);
  }

  Health health() {
    return get("/health", Health.class);
  }

  @Override
  public String command(String command) {
    // Only the raw text of the reply is returned.
    return post("/command", new Command(command, null), CommandReply.class).raw();
  }

  @Override
  public PlayerHandle player(String name) {
    return new Player(this, name);
  }

  @Override
  public PluginHandle plugin(String name) {
    return new Plugin(this, name);
  }

  @Override
  public Events events() {
    // Each class name passed to the returned lambda makes a new Probe, and that Probe subscribes
    // on the server as soon as it is constructed.
    return fqcn -> new Probe(this, fqcn);
  }

  @Override
  public List<String> capabilities() {
    // Each call asks /health again; nothing is cached.
    return health().capabilities();
  }

  /** An empty or missing stack is {@link ItemView#EMPTY}. */
  static ItemView view(io.github.belrinix.proofstone.protocol.Item item) {
    // Null, a non-positive amount and air all become EMPTY, so callers test `isEmpty()` and never
    // get null.
    if (item == null || item.amount() <= 0 || item.type().equals("minecraft:air")) {
      return ItemView.EMPTY;
    }
    return new ItemView(item.type(), item.amount(), item.enchants(), item.storedEnchants(), item.name(),
        item.lore(), item.damage() == null ? 0 : item.damage(), item.repairCost() == null ? 0 : item.repairCost(),
        null, item.pdc(), item.raw());
  }

  static PlayerState state(io.github.belrinix.proofstone.protocol.PlayerState state) {
    Map<Integer, ItemView> inventory = new HashMap<>();
    // Protocol slot keys are strings, so "5" becomes slot 5. A key that is not a number makes
    // parseInt throw a NumberFormatException.
    state.inventory().forEach((slot, item) -> inventory.put(Integer.parseInt(slot), view(item)));
    return new PlayerState(state.name(), state.level(), state.exp(), state.gamemode(), state.health(),
        inventory, view(state.cursor()));
  }

  private record Player(AgentClient agent, String name) implements PlayerHandle {
    /**
     * The player name is URL-encoded. An empty action addresses the player's own resource, which
     * `state()` uses.
     */
    private String path(String action) {
      return "/players/" + encode(name) + action;
    }

    @Override
    public PlayerHandle reset() {
      // Reply bodies are read as Object and discarded. Each mutator returns this so that calls can
      // be chained.
      agent.post(path("/reset"), null, Object.class);
      return this;
    }

    @Override
    public PlayerHandle level(int level) {
      // The level is sent as a bare JSON number, with no wrapping object.
      agent.post(path("/level"), level, Object.class);
      return this;
    }

    @Override
    public PlayerHandle give(Item item) {
      // The spec is sent with a repair cost of 0, an empty pdc map and a null raw value. Only the
      // fields that an Item spec holds come from the caller.
      agent.post(path("/give"), new io.github.belrinix.proofstone.protocol.Item(item.type(), item.amount(),
          item.enchants(), item.storedEnchants(), item.name(), item.lore(), item.damage(), 0, Map.of(), null),
          Object.class);
      return this;
    }

    @Override
    public PlayerState state() {
      return AgentClient.state(agent.get(path(""), io.github.belrinix.proofstone.protocol.PlayerState.class));
    }

    @Override
    public PlayerState awaitState(String description, Predicate<PlayerState> expected) {
      // `state()` is polled through Await until the predicate holds. The player name is put in
      // front of the description for the timeout message.
      return Await.until(name + " " + description, this::state, expected);
    }
  }

  private record Plugin(AgentClient agent, String name) implements PluginHandle {
    @Override
    public Object config(String key) {
      // The config key travels as the "path" query parameter, and only the entry's value is
      // returned.
      return agent.get("/plugins/" + encode(name) + "/config?path=" + encode(key), ConfigEntry.class).value();
    }

    @Override
    public PluginHandle patchConfig(String key, Object value) {
      agent.post("/plugins/" + encode(name) + "/config", new ConfigEntry(key, value), ConfigEntry.class);
      return this;
    }
  }

  /** Captures the events of one class from its subscription on. */
  private static final class Probe implements EventProbe {
    private final AgentClient agent;
    private final String className;
    /**
     * Every event fetched since the subscription accumulates here; the list is never cleared, even
     * by close.
     */
    private final List<CapturedEvent> captured = new ArrayList<>();
    /**
     * The server's cursor: each read asks for the events after it and then stores the cursor the
     * page returns.
     */
    private long next;
    /**
     * The number of captured events that `awaitOne` has already returned.
     */
    private int taken;

    Probe(AgentClient agent, String className) {
      this.agent = agent;
      this.className = className;
      // The subscribe reply supplies the first cursor, so events from before the subscription are
      // never fetched.
      next = agent.post("/events/subscribe", new EventSubscribe(className), EventPage.class).next();
    }

    @Override
    public synchronized List<CapturedEvent> events() {
      // Each call fetches the new page, appends its events, advances the cursor and returns a copy
      // of everything captured so far.
      EventPage page = agent.get("/events?className=" + encode(className) + "&after=" + next, EventPage.class);
      page.events().forEach(e -> captured.add(new CapturedEvent(e.className(), e.tick(), e.thread(), e.fields())));
      next = page.next();
      return List.copyOf(captured);
    }

    @Override
    public synchronized CapturedEvent awaitOne() {
      // Polls until more than `taken` events are captured and returns the one at index `taken`.
      // For example, if two events arrive while taken is 0, the first is returned and taken
      // becomes 1; the next call then returns the second after a single poll. The lock is
      // re-entrant, so the nested `events()` calls keep it.
      CapturedEvent event = Await.until("the next " + className, this::events, all -> all.size() > taken).get(taken);
      taken++;
      return event;
    }

    @Override
    public void close() {
      // The subscription ends on the server, but the events already captured stay readable.
      agent.post("/events/unsubscribe", new EventSubscribe(className), EventPage.class);
    }
  }
}
