/*
 * Expands a CellTest method into one invocation per version of each Matrix annotation on the
 * class. Each Invocation names itself after its cell and resolves Cell, Agent, Topology and
 * Clients parameters. Before the test it skips a cell that lacks the capabilities in Requires;
 * after the test it runs the Expect check. Servers start lazily, the first time an invocation
 * needs one. They are kept in the JUnit store of the class context, keyed by platform and version,
 * so every test of the class reuses them. Under Isolation PER_TEST they are kept in the
 * invocation's own store instead.
 */
package io.github.belrinix.proofstone.core;

import io.github.belrinix.proofstone.api.Agent;
import io.github.belrinix.proofstone.api.Capability;
import io.github.belrinix.proofstone.api.Cell;
import io.github.belrinix.proofstone.api.CellTest;
import io.github.belrinix.proofstone.api.Clients;
import io.github.belrinix.proofstone.api.ControlRun;
import io.github.belrinix.proofstone.api.Expect;
import io.github.belrinix.proofstone.api.Isolation;
import io.github.belrinix.proofstone.api.Matrix;
import io.github.belrinix.proofstone.api.Platform;
import io.github.belrinix.proofstone.api.Requires;
import io.github.belrinix.proofstone.api.ResourcePackAnswer;
import io.github.belrinix.proofstone.api.Topology;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.extension.AfterTestExecutionCallback;
import org.junit.jupiter.api.extension.BeforeTestExecutionCallback;
import org.junit.jupiter.api.extension.Extension;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.ParameterContext;
import org.junit.jupiter.api.extension.ParameterResolver;
import org.junit.jupiter.api.extension.TestTemplateInvocationContext;
import org.junit.jupiter.api.extension.TestTemplateInvocationContextProvider;
import org.junit.platform.commons.support.ReflectionSupport;

/** Runs each {@link CellTest} once per platform and version of the class's {@link Matrix} annotations. */
public final class CellTestExtension implements TestTemplateInvocationContextProvider {
  /**
   * Store keys such as "clients" live in this namespace, so they cannot collide with other
   * extensions' entries.
   */
  private static final ExtensionContext.Namespace NAMESPACE = ExtensionContext.Namespace.create(CellTestExtension.class);

  @Override
  public boolean supportsTestTemplate(ExtensionContext context) {
    // Only methods annotated with CellTest get invocations from this provider.
    return context.getTestMethod().map(m -> m.isAnnotationPresent(CellTest.class)).orElse(false);
  }

  @Override
  public Stream<TestTemplateInvocationContext> provideTestTemplateInvocationContexts(ExtensionContext context) {
    ControlRun control = context.getRequiredTestMethod().getAnnotation(ControlRun.class);
    // The control-run reason is appended to the display name of every invocation of the method.
    String suffix = control == null ? "" : " (control run: " + control.reason() + ")";
    // Repeated Matrix annotations are all read. Two annotations with versions {"a","b"} and {"c"}
    // give three invocations, in annotation order.
    return Arrays.stream(context.getRequiredTestClass().getAnnotationsByType(Matrix.class))
        .flatMap(matrix -> Arrays.stream(matrix.versions()).map(v -> new Invocation(matrix.platform(), v, suffix)));
  }

  /** One cell's invocation: its name, its server and the parameters taken from it. */
  private static final class Invocation implements TestTemplateInvocationContext, ParameterResolver,
      BeforeTestExecutionCallback, AfterTestExecutionCallback {
    /**
     * Parameters are matched by exact type, so a subtype or supertype of these types is not
     * resolved here.
     */
    private static final Set<Class<?>> RESOLVED = Set.of(Cell.class, Agent.class, Clients.class, Topology.class);
    private final Platform platform;
    private final String version;
    private final String suffix;

    Invocation(Platform platform, String version, String suffix) {
      this.platform = platform;
      this.version = version;
      this.suffix = suffix;
    }

    @Override
    public String getDisplayName(int invocationIndex) {
      return platform.name().toLowerCase() + " " + version + suffix;
    }

    @Override
    public List<Extension> getAdditionalExtensions() {
      return List.of(this);
    }

    /** The cell's server: the invocation's own under PER_TEST, else the one the class shares. */
    private CellServer server(ExtensionContext context) {
      Class<?> testClass = context.getRequiredTestClass();
      Isolation isolation = testClass.getAnnotation(Isolation.class);
      ExtensionContext owner = context;
      // Both the invocation context and the method context have a test method, so the loop climbs
      // until it reaches the class context. Under PER_TEST the loop does not run, and the
      // invocation's own store holds the server.
      while (owner.getTestMethod().isPresent() && (isolation == null || isolation.value() != Isolation.Mode.PER_TEST)) {
        owner = owner.getParent().orElseThrow();
      }
      return owner.getStore(NAMESPACE).getOrComputeIfAbsent(platform + " " + version,
          key -> CellServer.start(platform, version, testClass), CellServer.class);
    }

    @Override
    public boolean supportsParameter(ParameterContext parameter, ExtensionContext context) {
      return RESOLVED.contains(parameter.getParameter().getType());
    }

    @Override
    public Object resolveParameter(ParameterContext parameter, ExtensionContext context) {
      CellServer server = server(context);
      Class<?> type = parameter.getParameter().getType();
      // Cell, Agent and Topology come straight from the server; the only type left, Clients, is
      // handled below.
      if (type == Cell.class) {
        return server.cell();
      }
      if (type == Agent.class) {
        return server.agent();
      }
      if (type == Topology.class) {
        return server;
      }
      ResourcePackAnswer answer = annotation(context, ResourcePackAnswer.class);
      // A single GameClients object is kept per context under "clients", so all Clients parameters
      // in one invocation share it. Without a ResourcePackAnswer annotation, resource-pack prompts
      // are answered with ACCEPT.
      return context.getStore(NAMESPACE).getOrComputeIfAbsent("clients", key -> new GameClients(server.agent(),
          server.cell(), answer == null ? ResourcePackAnswer.Answer.ACCEPT : answer.value()), GameClients.class);
    }

    /** The method's annotation, else the class's. */
    private static <A extends java.lang.annotation.Annotation> A annotation(ExtensionContext context, Class<A> type) {
      A onMethod = context.getRequiredTestMethod().getAnnotation(type);
      // An annotation on the method overrides the one on the class; the two are not merged.
      return onMethod != null ? onMethod : context.getRequiredTestClass().getAnnotation(type);
    }

    @Override
    public void beforeTestExecution(ExtensionContext context) {
      // Collects the union of the Requires values on the class and on the method, then removes
      // what the cell supports. Anything left over aborts the test through an assumption, so JUnit
      // reports it as skipped, not as failed. The server is started here only when some capability
      // is required.
      Set<Capability> missing = EnumSet.noneOf(Capability.class);
      Method method = context.getRequiredTestMethod();
      for (AnnotatedElement element : List.of(context.getRequiredTestClass(), method)) {
        Requires requires = element.getAnnotation(Requires.class);
        if (requires != null) {
          missing.addAll(Arrays.asList(requires.value()));
        }
      }
      if (!missing.isEmpty()) {
        missing.removeAll(server(context).cell().capabilities());
        Assumptions.assumeTrue(missing.isEmpty(),
            () -> getDisplayName(0) + " lacks " + missing);
      }
    }

    @Override
    public void afterTestExecution(ExtensionContext context) {
      Expect expect = annotation(context, Expect.class);
      if (expect != null) {
        CellServer server = server(context);
        // The Expect class is created through its no-argument constructor and checked against the
        // same cell and agent that the test used.
        ReflectionSupport.newInstance(expect.value()).check(server.cell(), server.agent());
      }
    }
  }
}
