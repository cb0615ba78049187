/*
 * Runs small annotated test classes through the Jupiter engine with the test kit and checks the
 * resulting events. One class spans three cells to show per-cell expansion, each cell's derived
 * fields, a skip for a missing capability and a failing expectation. Two subclasses of one shared
 * pair of tests show that a class keeps one server for all its tests unless per-test isolation is
 * set. SEEN collects what the inner tests record and is cleared before each run.
 */
package io.github.belrinix.proofstone.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import io.github.belrinix.proofstone.api.Agent;
import io.github.belrinix.proofstone.api.Capability;
import io.github.belrinix.proofstone.api.Cell;
import io.github.belrinix.proofstone.api.CellExpectation;
import io.github.belrinix.proofstone.api.CellTest;
import io.github.belrinix.proofstone.api.ControlRun;
import io.github.belrinix.proofstone.api.Expect;
import io.github.belrinix.proofstone.api.Isolation;
import io.github.belrinix.proofstone.api.Matrix;
import io.github.belrinix.proofstone.api.Platform;
import io.github.belrinix.proofstone.api.Proofstone;
import io.github.belrinix.proofstone.api.Requires;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.platform.testkit.engine.EngineTestKit;
import org.junit.platform.testkit.engine.Events;

/** The extension's rules, run through JUnit's own engine. */
class CellTestExtensionTest {
  static final List<String> SEEN = new ArrayList<>();

  /**
   * Autodetection makes Jupiter also load extensions registered through ServiceLoader.
   */
  static Events run(Class<?> testClass) {
    SEEN.clear();
    return EngineTestKit.engine("junit-jupiter").selectors(selectClass(testClass))
        .configurationParameter("junit.jupiter.extensions.autodetection.enabled", "true")
        .execute().testEvents();
  }

  /**
   * Fails on any cell whose platform is not paper, so it fails on the Velocity cell below.
   */
  public static class PaperOnly implements CellExpectation {
    public void check(Cell cell, Agent agent) {
      assertEquals("paper", cell.platform());
    }
  }

  @Matrix(platform = Platform.PAPER, versions = {"1.20.4", "1.21.1"})
  @Matrix(platform = Platform.VELOCITY, versions = "3.4.0")
  @Proofstone(acceptEula = true)
  static class Cells {
    @CellTest
    @ControlRun(value = ControlRun.Expectation.EXPECTED_PASS, reason = "bends nothing")
    void named(Cell cell) {
      SEEN.add(cell.platform() + " " + cell.version() + " java " + cell.javaTag() + " " + cell.capabilities().size());
    }

    // The Velocity cell reports no BUKKIT_EVENTS, so this test is aborted there and passes on the
    // two Paper cells.
    @CellTest
    @Requires(Capability.BUKKIT_EVENTS)
    void needsBukkit() {}

    @CellTest
    @Expect(PaperOnly.class)
    void expected() {}
  }

  @Test
  void cellsExpandSkipAndExpect() {
    Events events = run(Cells.class);
    // javaTag traced: 1.20.4 has minor 20 and patch 4, below 5, so 17; 1.21.1 has minor 21, so 21;
    // 3.4.0 does not start with 1., so 17. The Paper cells report four capabilities, the Velocity
    // cell three.
    assertEquals(List.of("paper 1.20.4 java 17 4", "paper 1.21.1 java 21 4", "velocity 3.4.0 java 17 3"), SEEN);
    // Three methods in three cells start 9 tests: named passes 3, needsBukkit passes 2 and aborts
    // 1, expected passes 2 and fails 1 on Velocity, so 7 pass.
    events.assertStatistics(s -> s.started(9).succeeded(7).aborted(1).failed(1));
    // The control run's reason is appended to the cell's display name.
    assertEquals(1, events.started().filter(e -> e.getTestDescriptor().getDisplayName()
        .equals("velocity 3.4.0 (control run: bends nothing)")).count());
  }

  /**
   * Method-name order runs a before b, so b reads the mark that a patched whenever they share a
   * server.
   */
  @TestMethodOrder(MethodOrderer.MethodName.class)
  abstract static class Marks {
    @CellTest
    void a(Agent agent) {
      agent.plugin("Greeter").patchConfig("mark", "set");
    }

    @CellTest
    void b(Agent agent) {
      SEEN.add(String.valueOf(agent.plugin("Greeter").config("mark")));
    }
  }

  @Matrix(platform = Platform.PAPER, versions = "1.21.1")
  @Proofstone(acceptEula = true, plugins = "target/greeter.jar")
  static class Shared extends Marks {}

  @Matrix(platform = Platform.PAPER, versions = "1.21.1")
  @Proofstone(acceptEula = true, plugins = "target/greeter.jar")
  @Isolation(Isolation.Mode.PER_TEST)
  static class PerTest extends Marks {}

  @Test
  void oneServerPerClassUnlessPerTest() {
    run(Shared.class);
    // Both tests shared one server, so b saw a's patch.
    assertEquals(List.of("set"), SEEN);
    run(PerTest.class);
    // Each test got a fresh server, so the mark is absent and String.valueOf turns the null into
    // the text null.
    assertEquals(List.of("null"), SEEN);
  }
}
