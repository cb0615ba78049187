/*
 * Starts one cell's server as an external process. `start` makes a fresh folder, writes eula.txt,
 * copies the plugins, datapacks and mods, and writes server.properties for a resource pack. It
 * then picks a free port and fills that port into the command template. The constructor then polls
 * the agent's /health until it answers and builds the Cell from that answer. The same base address
 * serves as the proxy agent, and `server(name)` reaches backends through it. `close` asks the
 * process to stop, waits up to 10 s, then kills it.
 */
package io.github.belrinix.proofstone.core;

import io.github.belrinix.proofstone.api.Agent;
import io.github.belrinix.proofstone.api.Cell;
import io.github.belrinix.proofstone.api.Platform;
import io.github.belrinix.proofstone.api.Proofstone;
import io.github.belrinix.proofstone.api.ServerResourcePack;
import io.github.belrinix.proofstone.api.Topology;
import io.github.belrinix.proofstone.protocol.ProxyServer;
import io.github.belrinix.proofstone.protocol.ProxyServers;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The server launcher: one cell's server in its own folder under {@code target/}, started with the
 * command of the system property {@code proofstone.server} and stopped when closed. For a proxy
 * cell it is also the cell's {@link Topology}.
 */
final class CellServer implements AutoCloseable, Topology {
  /**
   * The system property that holds the start command template, with placeholders that `start`
   * fills in.
   */
  static final String COMMAND = "proofstone.server";
  /**
   * How long the constructor waits for the first health answer.
   */
  private static final long START_TIMEOUT_MS = 60_000;

  private final Process process;
  private final String base;
  private final AgentClient agent;
  private final Cell cell;

  private CellServer(Process process, String base, Platform platform, String version, Path log)
      throws IOException {
    this.process = process;
    this.base = base;
    this.agent = new AgentClient(base);
    // The loop ends on the first health answer. A refused connection is retried every 100 ms; any
    // other exception, such as an AgentException, escapes at once.
    long deadline = System.currentTimeMillis() + START_TIMEOUT_MS;
    Cell started = null;
    while (started == null) {
      // A process that has died fails at once and includes its log, instead of waiting out the
      // full minute.
      if (!process.isAlive()) {
        throw new IllegalStateException(platform + " " + version + " server exited with code "
            + process.exitValue() + "; its output:\n" + Files.readString(log));
      }
      try {
        started = MatrixCell.of(platform, version, agent.health());
      } catch (UncheckedIOException notYet) {
        if (System.currentTimeMillis() > deadline) {
          // The process is stopped before the timeout is thrown, so a server that hangs is not
          // left running.
          close();
          throw new IllegalStateException(platform + " " + version + " server gave no health answer in "
              + START_TIMEOUT_MS / 1000 + " s; its output:\n" + Files.readString(log));
        }
        sleep();
      }
    }
    cell = started;
  }

  /** Makes the server folder for the cell from the test class's annotations and starts the server. */
  static CellServer start(Platform platform, String version, Class<?> testClass) {
    String command = System.getProperty(COMMAND);
    if (command == null) {
      throw new IllegalStateException("set the system property " + COMMAND + " to the command that starts a"
          + " server, with {platform}, {version}, {port} and {backends} in it");
    }
    try {
      Path root = Files.createDirectories(Path.of("target", "proofstone"));
      // The folder name starts with the platform name in lower case, then the version; for version
      // "1.21" the prefix is "<platform>-1.21-". The temp-directory suffix keeps every start in
      // its own folder.
      Path folder = Files.createTempDirectory(root, platform.name().toLowerCase() + "-" + version + "-");
      Proofstone proofstone = testClass.getAnnotation(Proofstone.class);
      // eula.txt is always written. It says false unless the Proofstone annotation sets
      // acceptEula.
      boolean eula = proofstone != null && proofstone.acceptEula();
      Files.writeString(folder.resolve("eula.txt"), "eula=" + eula + "\n");
      if (proofstone != null) {
        copy(proofstone.plugins(), folder.resolve("plugins"));
        copy(proofstone.datapacks(), folder.resolve("world/datapacks"));
        copy(proofstone.mods(), folder.resolve("mods"));
      }
      // server.properties is written only when the class has a ServerResourcePack annotation;
      // otherwise the folder has none.
      ServerResourcePack pack = testClass.getAnnotation(ServerResourcePack.class);
      if (pack != null) {
        Properties properties = new Properties();
        properties.setProperty("resource-pack", pack.value());
        properties.setProperty("require-resource-pack", String.valueOf(pack.required()));
        properties.setProperty("resource-pack-prompt", pack.prompt());
        properties.setProperty("resource-pack-sha1", pack.sha1());
        try (Writer out = Files.newBufferedWriter(folder.resolve("server.properties"))) {
          properties.store(out, "proofstone");
        }
      }
      Topology.Backends backends = testClass.getAnnotation(Topology.Backends.class);
      // With no Backends annotation, {backends} becomes "lobby,survival".
      String backendNames = String.join(",", backends == null ? new String[] {"lobby", "survival"} : backends.value());
      int port;
      // Port 0 makes the OS choose a free port. The socket is closed again so that the server can
      // bind that port.
      try (ServerSocket socket = new ServerSocket(0)) {
        port = socket.getLocalPort();
      }
      List<String> words = new ArrayList<>();
      // The template is split on whitespace, so no single argument can contain a space. For
      // example, "run {platform} {version} --port {port}" becomes one word per token, with 41234
      // in place of {port} if that port was chosen.
      for (String word : command.trim().split("\\s+")) {
        words.add(word.replace("{platform}", platform.name().toLowerCase()).replace("{version}", version)
            .replace("{port}", String.valueOf(port)).replace("{backends}", backendNames));
      }
      Path log = folder.resolve("server.log");
      // Standard error is merged into standard output in server.log, which the constructor
      // includes in its failure messages.
      Process process = new ProcessBuilder(words).directory(folder.toFile()).redirectErrorStream(true)
          .redirectOutput(log.toFile()).start();
      return new CellServer(process, "http://localhost:" + port, platform, version, log);
    } catch (IOException e) {
      throw new UncheckedIOException("cannot start " + platform + " " + version, e);
    }
  }

  /** Copies files or folders, named relative to the working directory, into a folder of the server. */
  private static void copy(String[] sources, Path into) throws IOException {
    // Each source lands under its own name. The folder "build/libs" holding a.jar becomes
    // into/libs/a.jar, and a single file "x.jar" becomes into/x.jar, because its relative path is
    // empty. Files.copy is called without a replace option, so a file that already exists at the
    // target makes it throw.
    for (String name : sources) {
      Path source = Path.of(name);
      try (Stream<Path> files = Files.walk(source)) {
        for (Path file : files.collect(Collectors.toList())) {
          Path target = into.resolve(source.getFileName()).resolve(source.relativize(file).toString());
          Files.createDirectories(target.getParent());
          if (!Files.isDirectory(file)) {
            Files.copy(file, target);
          }
        }
      }
    }
  }

  private static void sleep() {
    try {
      Thread.sleep(100);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IllegalStateException("interrupted while the server starts", e);
    }
  }

  Cell cell() {
    return cell;
  }

  AgentClient agent() {
    return agent;
  }

  @Override
  public Agent server(String name) {
    // A new client whose base routes every request through this proxy's agent under /backends/ and
    // the encoded name.
    return new AgentClient(base + "/backends/" + AgentClient.encode(name));
  }

  @Override
  public Agent proxy() {
    return agent;
  }

  @Override
  public List<String> servers() {
    // Only the backend names are kept from the proxy's server list.
    return agent.get("/proxy/servers", ProxyServers.class).servers().stream()
        .map(ProxyServer::name).collect(Collectors.toList());
  }

  @Override
  public void close() {
    // A polite stop first; the kill follows after 10 s, or at once if the wait is interrupted.
    process.destroy();
    try {
      if (!process.waitFor(10, TimeUnit.SECONDS)) {
        process.destroyForcibly();
      }
    } catch (InterruptedException e) {
      process.destroyForcibly();
      Thread.currentThread().interrupt();
    }
  }
}
