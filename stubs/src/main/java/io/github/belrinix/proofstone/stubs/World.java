/*
 * Stand-in for one Minecraft server (or proxy) with the agent plugin loaded: a plain in-memory world
 * of players, blocks and containers, the plugin configs and datapacks found in its folder, a
 * handful of real commands computed from their arguments, and a few events under the platform's
 * real event class names, recorded only while a probe listens for them.
 */
package io.github.belrinix.proofstone.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import io.github.belrinix.proofstone.protocol.EventPage;
import io.github.belrinix.proofstone.protocol.Health;
import io.github.belrinix.proofstone.protocol.Item;
import io.github.belrinix.proofstone.protocol.ProbeEvent;
import io.github.belrinix.proofstone.stubs.StandInServer.Refusal;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class World {
  private static final ObjectMapper YAML = new ObjectMapper(new YAMLFactory());
  /**
   * On a proxy, run answers every command except plugins with this vanilla text, whereas real
   * Velocity and BungeeCord servers have their own commands such as server and glist.
   */
  private static final String UNKNOWN = "Unknown or incomplete command, see below for error";
  private static final Map<String, Map<String, String>> EVENTS = Map.of(
      "bukkit", Map.of("join", "org.bukkit.event.player.PlayerJoinEvent",
          "level", "org.bukkit.event.player.PlayerLevelChangeEvent"),
      "neoforge", Map.of("join", "net.neoforged.neoforge.event.entity.player.PlayerEvent$PlayerLoggedInEvent",
          "level", "net.neoforged.neoforge.event.entity.player.PlayerXpEvent$LevelChange"),
      "velocity", Map.of("join", "com.velocitypowered.api.event.connection.PostLoginEvent",
          "connect", "com.velocitypowered.api.event.player.ServerConnectedEvent"),
      "bungeecord", Map.of("join", "net.md_5.bungee.api.event.PostLoginEvent",
          "connect", "net.md_5.bungee.api.event.ServerConnectedEvent"));

  final String platform;
  final String version;
  final boolean proxy;
  final Map<String, Player> players = new LinkedHashMap<>();
  private final String family;
  private final List<String> capabilities;
  private final Properties properties;
  private final Map<List<Integer>, String> blocks = new LinkedHashMap<>();
  private final Map<List<Integer>, Item[]> containers = new LinkedHashMap<>();
  private final Map<String, Map<String, Object>> configs = new LinkedHashMap<>();
  private final List<String> datapacks;
  private final Set<String> probes = new HashSet<>();
  private final List<ProbeEvent> events = new ArrayList<>();
  private final long start = System.nanoTime();

  @SuppressWarnings("unchecked")
  World(String platform, String version, Path folder, Properties properties) throws IOException {
    this.platform = platform;
    this.version = version;
    this.properties = properties;
    family = switch (platform) {
      case "velocity", "bungeecord", "fabric", "neoforge" -> platform;
      default -> "bukkit";
    };
    proxy = family.equals("velocity") || family.equals("bungeecord");
    capabilities = new ArrayList<>(proxy ? List.of("CONSOLE", "PROXY", "TOPOLOGY")
        : List.of("CONSOLE", "DATAPACKS_VANILLA", "RESOURCE_PACKS"));
    if (family.equals("bukkit")) {
      capabilities.add("BUKKIT_EVENTS");
    } else if (!proxy) {
      capabilities.add("MODS");
    }
    if (platform.equals("geyser")) {
      capabilities.add("BEDROCK_CLIENT");
    }
    // Each plugin's config is taken from the config.yml bundled in its jar, never from a
    // plugins/<name>/config.yml folder as on a real Bukkit server, and patchConfig changes only
    // this in-memory copy.
    for (Path jar : list(folder.resolve("plugins"))) {
      try (ZipFile zip = new ZipFile(jar.toFile())) {
        Map<String, Object> description = YAML.readValue(read(zip, "plugin.yml"), Map.class);
        ZipEntry config = zip.getEntry("config.yml");
        configs.put(String.valueOf(description.get("name")),
            config == null ? new LinkedHashMap<>() : YAML.readValue(read(zip, "config.yml"), Map.class));
      }
    }
    datapacks = list(folder.resolve("world/datapacks")).stream()
        .map(p -> "file/" + p.getFileName()).collect(Collectors.toList());
  }

  private static List<Path> list(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) {
      return List.of();
    }
    try (Stream<Path> files = Files.list(dir)) {
      return files.filter(p -> !p.toString().endsWith(".txt")).sorted().collect(Collectors.toList());
    }
  }

  private static String read(ZipFile zip, String name) throws IOException {
    ZipEntry entry = zip.getEntry(name);
    if (entry == null) {
      throw new IOException(zip.getName() + " has no " + name);
    }
    return new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
  }

  Health health() {
    return new Health("stand-in", "1", platform, version, capabilities);
  }

  Player player(String name) {
    Player player = players.get(name);
    if (player == null) {
      throw new Refusal("UNKNOWN_PLAYER", "no player " + name + " is online on " + platform);
    }
    return player;
  }

  Player join(String name, String answer) {
    if (players.containsKey(name)) {
      throw new Refusal("ALREADY_JOINED", name + " is already online");
    }
    Player player = new Player(name, new ArrayList<>(), new ArrayList<>());
    players.put(name, player);
    String url = properties.getProperty("resource-pack", "");
    if (!url.isEmpty()) {
      boolean required = Boolean.parseBoolean(properties.getProperty("require-resource-pack"));
      List<String> statuses = switch (answer) {
        case "DECLINE" -> List.of("DECLINED");
        case "FAIL_DOWNLOAD" -> List.of("ACCEPTED", "FAILED_DOWNLOAD");
        default -> List.of("ACCEPTED", "DOWNLOADED", "SUCCESSFULLY_LOADED");
      };
      Map<String, Object> push = new LinkedHashMap<>();
      // The resource-pack-id property is not read; a real server uses it when set and derives this
      // same name-based UUID from the URL only when it is empty.
      push.put("id", UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString());
      push.put("url", url);
      push.put("hash", properties.getProperty("resource-pack-sha1", ""));
      push.put("required", required);
      push.put("prompt", properties.getProperty("resource-pack-prompt", ""));
      push.put("answer", answer);
      push.put("statuses", statuses);
      // A declined or failed required pack is only recorded as a problem here, and the player
      // stays online, whereas a real server disconnects a player who declines a required pack.
      push.put("problem", required && statuses.size() < 3 ? "the server requires this resource pack" : null);
      push.put("popped", false);
      player.packs.add(push);
    }
    Map<String, Object> fields = new LinkedHashMap<>();
    fields.put("getPlayer", name);
    fields.put("getJoinMessage", name + " joined the game");
    fire("join", fields);
    broadcast(name + " joined the game");
    return player;
  }

  void fire(String kind, Map<String, Object> fields) {
    String className = EVENTS.getOrDefault(family, Map.of()).get(kind);
    if (probes.contains(className)) {
      Map<String, Object> captured = new LinkedHashMap<>();
      // NeoForge's player events name their player getEntity.
      fields.forEach((k, v) -> captured.put(family.equals("neoforge") && k.equals("getPlayer") ? "getEntity" : k, v));
      // The tick is wall time since this World was built divided by 50 ms, not a tick the server
      // counted, so it can run ahead of a real server under lag.
      events.add(new ProbeEvent(className, (System.nanoTime() - start) / 50_000_000L, "Server thread", captured));
    }
  }

  EventPage subscribe(String className, boolean on) {
    if (on) {
      probes.add(className);
    } else {
      probes.remove(className);
    }
    return new EventPage(List.of(), events.size());
  }

  EventPage page(String className, long after) {
    List<ProbeEvent> page = events.subList((int) after, events.size()).stream()
        .filter(e -> e.className().equals(className)).collect(Collectors.toList());
    return new EventPage(page, events.size());
  }

  void setLevel(Player player, int level) {
    int old = player.level;
    player.level = level;
    if (old != level) {
      Map<String, Object> fields = new LinkedHashMap<>();
      fields.put("getPlayer", player.name);
      if (family.equals("neoforge")) {
        fields.put("getLevels", level - old);
      } else {
        fields.put("getOldLevel", old);
        fields.put("getNewLevel", level);
      }
      fire("level", fields);
    }
  }

  private Map<String, Object> plugin(String name) {
    Map<String, Object> config = configs.get(name);
    if (config == null) {
      throw new Refusal("UNKNOWN_PLUGIN", "no plugin " + name + "; loaded: " + configs.keySet());
    }
    return config;
  }

  /** The value at a dotted path of the plugin's config, or null where there is none. */
  Object config(String pluginName, String path) {
    Object node = plugin(pluginName);
    for (String key : path.split("\\.")) {
      node = node instanceof Map<?, ?> map ? map.get(key) : null;
    }
    return node;
  }

  @SuppressWarnings("unchecked")
  void patchConfig(String pluginName, String path, Object value) {
    Map<String, Object> node = plugin(pluginName);
    String[] keys = path.split("\\.");
    for (int i = 0; i < keys.length - 1; i++) {
      Object child = node.get(keys[i]);
      if (!(child instanceof Map)) {
        child = new LinkedHashMap<String, Object>();
        node.put(keys[i], child);
      }
      node = (Map<String, Object>) child;
    }
    node.put(keys[keys.length - 1], value);
  }

  void broadcast(String message) {
    players.values().forEach(p -> p.chat.add(message));
  }

  /** Opens the container at the position in the player's own window. */
  void open(Player player, int x, int y, int z) {
    List<Integer> pos = List.of(x, y, z);
    Item[] slots = containers.get(pos);
    if (slots == null) {
      throw new Refusal("NO_CONTAINER", "no container at " + x + ", " + y + ", " + z + ": "
          + blocks.getOrDefault(pos, "minecraft:air"));
    }
    boolean anvil = blocks.get(pos).equals("minecraft:anvil");
    player.window = new Player.Open(anvil ? "minecraft:anvil" : "minecraft:generic_9x3",
        anvil ? "Repair & Name" : "Chest", slots, anvil);
  }

  /** A stack as the world keeps it: every optional part filled. */
  static Item stack(Item i) {
    return new Item(i.type(), i.amount(), i.enchants() == null ? Map.of() : i.enchants(),
        i.storedEnchants() == null ? Map.of() : i.storedEnchants(), i.name(),
        i.lore() == null ? List.of() : i.lore(), i.damage() == null ? 0 : i.damage(),
        i.repairCost() == null ? 0 : i.repairCost(), i.pdc() == null ? Map.of() : i.pdc(), i.raw());
  }

  /** Runs a command as the console (sender null) or as a player, giving its feedback. */
  String run(Player sender, String line) {
    String[] a = line.trim().replaceFirst("^/", "").split("\\s+");
    if (proxy && !a[0].equals("plugins")) {
      return UNKNOWN;
    }
    switch (a[0]) {
      case "give": {
        Player target = target(a[1], sender);
        int count = a.length > 3 ? Integer.parseInt(a[3]) : 1;
        // Any item id is accepted here, where a real /give or /setblock refuses an unknown item or
        // block id.
        String type = a[2].contains(":") ? a[2] : "minecraft:" + a[2];
        target.add(stack(new Item(type, count, null, null, null, null, null, null, null, null)));
        return "Gave " + count + " [" + display(type) + "] to " + target.name;
      }
      case "xp":
      case "experience": {
        Player target = target(a[2], sender);
        boolean levels = a.length > 4 && a[4].equals("levels");
        if (a[1].equals("query")) {
          return target.name + " has " + (a[3].equals("levels") ? target.level : (int) target.exp)
              + " experience " + a[3];
        }
        int amount = Integer.parseInt(a[3]);
        boolean add = a[1].equals("add");
        if (levels) {
          setLevel(target, add ? target.level + amount : amount);
        } else {
          target.exp = add ? target.exp + amount : amount;
        }
        String what = amount + " experience " + (levels ? "levels" : "points");
        return add ? "Gave " + what + " to " + target.name : "Set " + what + " on " + target.name;
      }
      case "tp":
      case "teleport": {
        Player target = a.length > 4 ? target(a[1], sender) : target("@s", sender);
        int at = a.length - 3;
        target.x = Double.parseDouble(a[at]);
        target.y = Double.parseDouble(a[at + 1]);
        target.z = Double.parseDouble(a[at + 2]);
        return String.format(Locale.ROOT, "Teleported %s to %f, %f, %f", target.name, target.x, target.y, target.z);
      }
      case "say":
        broadcast("[" + (sender == null ? "Server" : sender.name) + "] " + line.trim().split("\\s+", 2)[1]);
        return "";
      case "setblock": {
        List<Integer> pos = List.of(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
        String type = a[4].contains(":") ? a[4] : "minecraft:" + a[4];
        blocks.put(pos, type);
        containers.remove(pos);
        if (type.equals("minecraft:chest") || type.equals("minecraft:anvil")) {
          containers.put(pos, new Item[type.equals("minecraft:chest") ? 27 : 3]);
        }
        return "Changed the block at " + a[1] + ", " + a[2] + ", " + a[3];
      }
      case "datapack":
        if (a.length > 1 && a[1].equals("list")) {
          List<String> enabled = new ArrayList<>(List.of("[vanilla (built-in)]"));
          datapacks.forEach(name -> enabled.add("[" + name + " (world)]"));
          return "There are " + enabled.size() + " data pack(s) enabled: " + String.join(", ", enabled)
              + "\nThere are no more data packs available";
        }
        return UNKNOWN;
      case "plugins":
      case "pl":
        return "Plugins (" + configs.size() + "): " + String.join(", ", configs.keySet());
      default:
        return UNKNOWN;
    }
  }

  private Player target(String name, Player sender) {
    if (name.equals("@s")) {
      if (sender == null) {
        throw new Refusal("NO_TARGET", "the console has no @s");
      }
      return sender;
    }
    return player(name);
  }

  /** minecraft:oak_log reads as Oak Log. */
  private static String display(String type) {
    // Names are built from the id alone, so some differ from the game's translated names, for
    // example minecraft:tnt reads as Tnt rather than TNT.
    return Stream.of(type.substring(type.indexOf(':') + 1).split("_"))
        .map(w -> Character.toUpperCase(w.charAt(0)) + w.substring(1)).collect(Collectors.joining(" "));
  }
}
