/*
 * Stand-in for the Minecraft server with the proofstone agent plugin loaded, and for the game client
 * that joins it. Started in a server folder with platform, version, agent port and (for a proxy)
 * the backend names; refuses to start without an accepted EULA, as a real server does. Answers the
 * agent protocol and the client side over HTTP, every answer an Envelope.
 */
package io.github.belrinix.proofstone.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import io.github.belrinix.proofstone.protocol.Command;
import io.github.belrinix.proofstone.protocol.CommandReply;
import io.github.belrinix.proofstone.protocol.ConfigEntry;
import io.github.belrinix.proofstone.protocol.Envelope;
import io.github.belrinix.proofstone.protocol.EventSubscribe;
import io.github.belrinix.proofstone.protocol.Item;
import io.github.belrinix.proofstone.protocol.ProtocolError;
import io.github.belrinix.proofstone.protocol.ProxyPlayer;
import io.github.belrinix.proofstone.protocol.ProxyServer;
import io.github.belrinix.proofstone.protocol.ProxyServers;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public final class StandInServer {
  static final ObjectMapper JSON = new ObjectMapper();

  /** An answer refused with a protocol error code. */
  static final class Refusal extends RuntimeException {
    final String code;

    Refusal(String code, String message) {
      super(message);
      this.code = code;
    }
  }

  private final World main;
  private final Map<String, World> backends = new LinkedHashMap<>();
  private final Map<String, ProxyPlayer.Position> connections = new HashMap<>();

  private StandInServer(String platform, String version, List<String> backendNames) throws IOException {
    // A missing server.properties gives empty properties and is never written, unlike a real
    // server, which creates the file with its defaults on first start.
    Properties properties = properties(Path.of("server.properties"));
    main = new World(platform, version, Path.of(""), properties);
    if (main.proxy) {
      for (String name : backendNames) {
        // Every backend here is a Paper world built from the proxy folder's server.properties,
        // while a real backend reads its own server.properties; only its plugins and datapacks
        // come from the subfolder of its name.
        backends.put(name, new World("paper", version, Path.of(name), properties));
      }
    }
  }

  public static void main(String[] args) throws IOException {
    // A missing eula.txt counts as not accepted, as on a real server, but this stub exits without
    // writing a new eula.txt with eula=false, which a real server does.
    if (!"true".equals(properties(Path.of("eula.txt")).getProperty("eula"))) {
      System.out.println("You need to agree to the EULA in order to run the server. Go to eula.txt for more info.");
      System.exit(1);
    }
    StandInServer server = new StandInServer(args[0].toLowerCase(Locale.ROOT), args[1],
        args.length > 3 ? List.of(args[3].split(",")) : List.of());
    HttpServer http = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[2])), 0);
    http.createContext("/", server::handle);
    http.start();
    System.out.println("Done: " + args[0] + " " + args[1] + ", agent on port " + args[2]);
  }

  static Properties properties(Path file) throws IOException {
    Properties properties = new Properties();
    if (Files.exists(file)) {
      try (Reader reader = Files.newBufferedReader(file)) {
        properties.load(reader);
      }
    }
    return properties;
  }

  private void handle(HttpExchange exchange) throws IOException {
    Envelope<Object> answer;
    try (InputStream in = exchange.getRequestBody()) {
      byte[] body = in.readAllBytes();
      String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
      Map<String, String> query = new HashMap<>();
      String raw = exchange.getRequestURI().getRawQuery();
      for (String pair : raw == null ? new String[0] : raw.split("&")) {
        String[] kv = pair.split("=", 2);
        query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
      }
      answer = new Envelope<>(true, route(exchange.getRequestMethod(), path, query, body), null);
    } catch (Refusal refusal) {
      answer = new Envelope<>(false, null, new ProtocolError(refusal.code, refusal.getMessage(), null));
    } catch (RuntimeException e) {
      answer = new Envelope<>(false, null, new ProtocolError("BAD_REQUEST", e.toString(), null));
    }
    byte[] out = JSON.writeValueAsBytes(answer);
    exchange.getResponseHeaders().add("Content-Type", "application/json");
    exchange.sendResponseHeaders(answer.ok() ? 200 : 400, out.length);
    exchange.getResponseBody().write(out);
    exchange.close();
  }

  private synchronized Object route(String method, String[] p, Map<String, String> query, byte[] body)
      throws IOException {
    switch (p[0]) {
      case "clients":
        return client(p[1], p.length > 2 ? p[2] : "", body);
      case "proxy":
        requireProxy();
        if (p[1].equals("servers")) {
          List<ProxyServer> servers = new ArrayList<>();
          backends.forEach((name, world) ->
              servers.add(new ProxyServer(name, "/backends/" + name, true, world.players.size())));
          return new ProxyServers(servers);
        }
        return proxyPlayer(p[2]);
      case "backends":
        requireProxy();
        return agent(backend(p[1]), java.util.Arrays.copyOfRange(p, 2, p.length), method, query, body);
      default:
        return agent(main, p, method, query, body);
    }
  }

  private Object agent(World world, String[] p, String method, Map<String, String> query, byte[] body)
      throws IOException {
    switch (p[0]) {
      case "health":
        return world.health();
      case "command":
        return new CommandReply(world.run(null, JSON.readValue(body, Command.class).command()));
      case "players":
        Player player = world.player(p[1]);
        switch (p.length > 2 ? p[2] : "") {
          case "give" -> player.add(World.stack(JSON.readValue(body, Item.class)));
          case "level" -> world.setLevel(player, JSON.readValue(body, Integer.class));
          case "reset" -> player.reset();
          default -> { }
        }
        return player.state();
      case "plugins":
        if (method.equals("POST")) {
          ConfigEntry entry = JSON.readValue(body, ConfigEntry.class);
          world.patchConfig(p[1], entry.path(), entry.value());
          return entry;
        }
        return new ConfigEntry(query.get("path"), world.config(p[1], query.get("path")));
      case "events":
        if (p.length > 1) {
          return world.subscribe(JSON.readValue(body, EventSubscribe.class).className(), p[1].equals("subscribe"));
        }
        return world.page(query.get("className"), Long.parseLong(query.get("after")));
      default:
        throw new Refusal("UNKNOWN_PATH", "no agent path " + String.join("/", p));
    }
  }

  /** The game client side: what the named player's own client does and sees. */
  private Object client(String name, String action, byte[] body) throws IOException {
    Map<?, ?> args = body.length == 0 ? Map.of() : JSON.readValue(body, Map.class);
    if (action.equals("join")) {
      if (Boolean.TRUE.equals(args.get("bedrock")) && !main.platform.equals("geyser")) {
        throw new Refusal("BEDROCK_UNSUPPORTED", main.platform + " accepts no Bedrock client");
      }
      World world = main;
      if (main.proxy) {
        world = backends.values().iterator().next();
        main.fire("join", Map.of("getPlayer", name));
        connect(name, backends.keySet().iterator().next());
      }
      return world.join(name, String.valueOf(args.get("answer"))).state();
    }
    World world = locate(name);
    Player player = world.player(name);
    switch (action) {
      case "quit" -> {
        world.players.remove(name);
        connections.remove(name);
      }
      case "chat" -> {
        return player.chat;
      }
      case "packs" -> {
        return player.packs;
      }
      case "command" -> {
        String reply = world.run(player, JSON.readValue(body, Command.class).command());
        if (!reply.isEmpty()) {
          player.chat.add(reply);
        }
        return new CommandReply(reply);
      }
      case "open" -> world.open(player, (Integer) args.get("x"), (Integer) args.get("y"), (Integer) args.get("z"));
      case "click" -> player.click((Integer) args.get("slot"), (String) args.get("click"));
      case "rename" -> player.rename((String) args.get("name"));
      case "close" -> player.close();
      case "transfer" -> {
        String target = (String) args.get("server");
        if (target.equals(connections.get(name).server())) {
          throw new Refusal("ALREADY_CONNECTED", name + " is already connected to " + target);
        }
        backend(target).players.put(name, new Player(name, player.chat, player.packs));
        world.players.remove(name);
        connect(name, target);
        return proxyPlayer(name);
      }
      default -> { }
    }
    return player.state();
  }

  private void connect(String name, String server) {
    ProxyPlayer.Position before = connections.get(name);
    String previous = before == null ? null : before.server();
    connections.put(name, new ProxyPlayer.Position(server, previous));
    Map<String, Object> fields = new LinkedHashMap<>();
    fields.put("getPlayer", name);
    fields.put("getServer", server);
    fields.put("getPreviousServer", previous);
    main.fire("connect", fields);
  }

  private ProxyPlayer proxyPlayer(String name) {
    if (!connections.containsKey(name)) {
      throw new Refusal("UNKNOWN_PLAYER", "no player " + name + " on the proxy");
    }
    return new ProxyPlayer(name, Player.uuid(name), connections.get(name));
  }

  private World locate(String name) {
    if (main.players.containsKey(name)) {
      return main;
    }
    return backends.values().stream().filter(w -> w.players.containsKey(name)).findFirst()
        .orElseThrow(() -> new Refusal("UNKNOWN_PLAYER", "no client " + name + " has joined"));
  }

  private World backend(String name) {
    World world = backends.get(name);
    if (world == null) {
      throw new Refusal("UNKNOWN_SERVER", "no backend " + name + "; backends: " + backends.keySet());
    }
    return world;
  }

  private void requireProxy() {
    if (!main.proxy) {
      throw new Refusal("NOT_A_PROXY", main.platform + " is not a proxy");
    }
  }
}
