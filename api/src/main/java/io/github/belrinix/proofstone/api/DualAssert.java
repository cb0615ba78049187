/*
 * Fluent entry points that poll the agent oracle and the client oracle together. Polling goes
 * through a ServiceLoader-found OracleWaiter until both sides satisfy a check or DEFAULT_TIMEOUT
 * runs out. ItemAssert first selects an item with inInventory. Each later field check re-selects
 * the first non-empty matching item on both sides and compares one field. LevelAssert compares the
 * experience level instead. On timeout the last answers are classified as a disagreement, a shared
 * failure or a missing oracle. Server-only reasons are gathered into a JVM-wide list for
 * reporting.
 */
package io.github.belrinix.proofstone.api;

import io.github.belrinix.proofstone.api.spi.OracleWaiter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The test-body assertion entry points over the client and the agent: each
 * assertion waits for both oracles to satisfy it.
 *
 * <p>Both sides answered but decided differently is {@code DISAGREE:}
 * ({@link DisagreeException}), both agreeing on a wrong answer is {@code FAIL:},
 * and an absent answer is {@code ORACLE MISSING}, a failure, never a pass.
 */
public final class DualAssert {

  /** The shared await budget. */
  public static final Duration DEFAULT_TIMEOUT = Duration.ofSeconds(10);

  /**
   * Append-only and JVM-wide. CopyOnWriteArrayList lets concurrent serverOnly calls append while
   * serverOnlyReasons copies it. Duplicate reasons are kept.
   */
  private static final List<String> SERVER_ONLY_REASONS = new CopyOnWriteArrayList<>();

  private DualAssert() {}

  /** Starts a dual item assertion over one player on one cell. */
  public static ItemAssert item(PlayerHandle player, Client client) {
    // The ServiceLoader lookup reruns on every call, so each assertion gets the waiter found at
    // that moment.
    return item(player, client, loadWaiter());
  }

  /**
   * Package-private overload that lets code in this package pass its own waiter instead of loading
   * one.
   */
  static ItemAssert item(PlayerHandle player, Client client, OracleWaiter waiter) {
    return new ItemAssert(
        Objects.requireNonNull(player, "player"),
        Objects.requireNonNull(client, "client"),
        waiter);
  }

  /** Starts a dual level assertion over one player on one cell. */
  public static LevelAssert level(PlayerHandle player, Client client) {
    return new LevelAssert(
        Objects.requireNonNull(player, "player"),
        Objects.requireNonNull(client, "client"),
        loadWaiter());
  }

  /** The server-only reasons declared so far in this JVM. */
  public static List<String> serverOnlyReasons() {
    // An immutable snapshot: reasons declared after this call do not appear in the returned list.
    return List.copyOf(SERVER_ONLY_REASONS);
  }

  private static OracleWaiter loadWaiter() {
    // Takes the first provider found. With several providers on the classpath, the loader's
    // iteration order decides which one is used.
    var services = ServiceLoader.load(OracleWaiter.class).iterator();
    if (services.hasNext()) {
      return services.next();
    }
    throw new IllegalStateException(
        "no OracleWaiter on the classpath: proofstone-core provides it, add it to the test runtime");
  }

  /** Dual assertions over one inventory item, bounded by the shared waiter. */
  public static final class ItemAssert {

    private final PlayerHandle player;
    private final Client client;
    private final OracleWaiter waiter;
    /**
     * Null until inInventory is called. Every verify and pdc check throws while it is null.
     */
    private Predicate<ItemView> selector;
    // The selected item, named for failure lines.
    private String selected = "the selected item";

    private ItemAssert(PlayerHandle player, Client client, OracleWaiter waiter) {
      this.player = player;
      this.client = client;
      this.waiter = waiter;
    }

    /** Selects the first item matching the predicate. */
    public ItemAssert inInventory(Predicate<ItemView> predicate) {
      return inInventory("matching the predicate", predicate);
    }

    /** Selects the first item matching, named for the failure line. */
    public ItemAssert inInventory(String description, Predicate<ItemView> predicate) {
      this.selector = Objects.requireNonNull(predicate, "predicate");
      this.selected = "item " + description;
      // Presence is checked at once. Every selected item maps to "present", so the check passes
      // only once both oracles show a matching item.
      verify("present in the inventory", item -> "present", "present");
      return this;
    }

    public ItemAssert amount(int expected) {
      verify("amount", ItemView::amount, expected);
      return this;
    }

    public ItemAssert enchants(Map<String, Integer> expected) {
      // Map.copyOf rejects null keys and values. Map equality is content-based, so the order of
      // enchantments never affects the comparison.
      verify("enchants", ItemView::enchants, Map.copyOf(expected));
      return this;
    }

    public ItemAssert storedEnchants(Map<String, Integer> expected) {
      verify("storedEnchants", ItemView::storedEnchants, Map.copyOf(expected));
      return this;
    }

    public ItemAssert name(String expected) {
      verify("name", ItemView::name, expected);
      return this;
    }

    /**
     * The reason-carrying weakening: this assertion is server-oracle-only, and
     * the reason is named in every failure and recorded for
     * {@link DualAssert#serverOnlyReasons()}.
     */
    public ServerOnly serverOnly(String reason) {
      // Blank and null reasons are refused, so every recorded weakening carries text.
      if (reason == null || reason.isBlank()) {
        throw new IllegalArgumentException("serverOnly needs a non-blank reason (ADR-0003)");
      }
      // The reason is recorded at declaration, before any pdc check runs. It counts even if no
      // check follows or a check fails.
      SERVER_ONLY_REASONS.add(reason);
      return new ServerOnly(reason);
    }

    private void verify(String what, Function<ItemView, Object> field, Object expected) {
      if (selector == null) {
        throw new IllegalStateException("call inInventory first: there is no item selected");
      }
      // Both sides use the same rule: take the first non-empty item the selector accepts. No such
      // item counts as a mismatch, never as an error.
      Predicate<List<ItemView>> matches = items ->
          select(items).map(item -> Objects.equals(field.apply(item), expected)).orElse(false);
      var outcome = waiter.untilBoth(
          selected + " " + what,
          () -> new ArrayList<>(player.state().inventory().values()),
          client::inventory,
          (server, clientItems) -> matches.test(server) && matches.test(clientItems),
          DEFAULT_TIMEOUT);
      if (outcome.matched()) {
        return;
      }
      String header = what + " of " + selected + ": expected " + expected
          + " after " + outcome.elapsed().toMillis() + " ms";
      String server = describe(outcome.server(), field);
      String clientView = describe(outcome.client(), field);
      String body = header + "\n  server oracle (agent):  " + server
          + "\n  client oracle (driver): " + clientView;
      // These flags are recomputed from the last answers to classify the outcome. With an expected
      // amount of 3, server 3 and client 2 give true and false, so DISAGREE. Both at 2 give FAIL.
      // Any absent side gives ORACLE MISSING, whatever the other side says.
      boolean serverOk = outcome.server().present() && matches.test(outcome.server().value());
      boolean clientOk = outcome.client().present() && matches.test(outcome.client().value());
      if (outcome.server().present() && outcome.client().present()) {
        if (serverOk != clientOk) {
          throw new DisagreeException("DISAGREE: " + body, server, clientView);
        }
        throw new AssertionError("FAIL: " + body);
      }
      throw new AssertionError("ORACLE MISSING, not a pass: " + body);
    }

    private Optional<ItemView> select(List<ItemView> items) {
      // Empty slots (amount 0 or less) are skipped before the selector runs, so a predicate never
      // sees them.
      return items.stream().filter(item -> !item.isEmpty() && selector.test(item)).findFirst();
    }

    private String describe(OracleWaiter.Side<? extends List<ItemView>> side, Function<ItemView, Object> field) {
      if (!side.present()) {
        return "no answer (" + side.error() + ")";
      }
      // Shows the compared field next to the whole item. When nothing matched, it lists that
      // side's non-empty items instead.
      return select(side.value())
          .map(item -> field.apply(item) + " in " + item)
          .orElse("no matching item among " + side.value().stream()
              .filter(i -> !i.isEmpty()).toList());
    }

    /** A reason-acknowledged server-only weakening of this assertion. */
    public final class ServerOnly {

      /**
       * An inner class, so pdc reuses the enclosing assertion's selector, selection rule and
       * waiter.
       */
      private final String reason;

      private ServerOnly(String reason) {
        this.reason = reason;
      }

      public String reason() {
        return reason;
      }

      /** Server-oracle-only PDC check: an unset key reads as null. */
      public ServerOnly pdc(String key, Object expected) {
        // serverOnly may be called before inInventory, so the selection check is repeated here.
        if (ItemAssert.this.selector == null) {
          throw new IllegalStateException("call inInventory first: there is no item selected");
        }
        // A stack whose pdc was never observed maps to an empty Optional and fails. An unset key
        // and a key mapped to null both read as null, so an expected null passes for either.
        Predicate<List<ItemView>> matches = items -> select(items)
            .map(ItemView::pdc)
            .map(pdc -> Objects.equals(pdc.get(key), expected))
            .orElse(false);
        var outcome = waiter.untilBoth(
            selected + " pdc " + key,
            () -> new ArrayList<>(player.state().inventory().values()),
            () -> reason,
            (server, ignored) -> matches.test(server),
            DEFAULT_TIMEOUT);
        if (outcome.matched()) {
          return this;
        }
        // Only the server side is reported. There is no DISAGREE case, because the client answer
        // never counts.
        String seen = outcome.server().present()
            ? select(outcome.server().value())
                .map(item -> "pdc=" + item.pdc() + " in " + item)
                .orElse("no matching item")
            : "no answer (" + outcome.server().error() + ")";
        throw new AssertionError("FAIL (server only: " + reason + "): pdc " + key
            + " of " + selected + ": expected " + expected
            + " after " + outcome.elapsed().toMillis() + " ms"
            + "\n  server oracle (agent): " + seen);
      }
    }
  }

  /** Dual assertions over experience level, bounded by the shared waiter. */
  public static final class LevelAssert {

    private final PlayerHandle player;
    private final Client client;
    private final OracleWaiter waiter;

    private LevelAssert(PlayerHandle player, Client client, OracleWaiter waiter) {
      this.player = player;
      this.client = client;
      this.waiter = waiter;
    }

    public LevelAssert isEqualTo(int expected) {
      // equals on the boxed expected value never unboxes an answer, so a null level simply fails
      // to match.
      var outcome = waiter.untilBoth(
          "experience level " + expected,
          () -> player.state().level(),
          client::experienceLevel,
          (server, clientLevel) -> Integer.valueOf(expected).equals(server)
              && Integer.valueOf(expected).equals(clientLevel),
          DEFAULT_TIMEOUT);
      if (outcome.matched()) {
        return this;
      }
      String server = outcome.server().present()
          ? String.valueOf(outcome.server().value())
          : "no answer (" + outcome.server().error() + ")";
      String clientView = outcome.client().present()
          ? String.valueOf(outcome.client().value())
          : "no answer (" + outcome.client().error() + ")";
      String body = "experience level: expected " + expected
          + " after " + outcome.elapsed().toMillis() + " ms"
          + "\n  server oracle (agent):  " + server
          + "\n  client oracle (driver): " + clientView;
      // Same classification as ItemAssert.verify: one side right and one wrong is DISAGREE, both
      // wrong is FAIL, and a missing side is ORACLE MISSING.
      if (outcome.server().present() && outcome.client().present()) {
        boolean serverOk = Integer.valueOf(expected).equals(outcome.server().value());
        boolean clientOk = Integer.valueOf(expected).equals(outcome.client().value());
        if (serverOk != clientOk) {
          throw new DisagreeException("DISAGREE: " + body, server, clientView);
        }
        throw new AssertionError("FAIL: " + body);
      }
      throw new AssertionError("ORACLE MISSING, not a pass: " + body);
    }
  }
}
