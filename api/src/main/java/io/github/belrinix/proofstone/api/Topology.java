/*
 * Interface for reaching the agents of a multi-server setup, a named backend or the proxy, plus
 * the server names and a nested class annotation naming backends.
 */
package io.github.belrinix.proofstone.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;

public interface Topology {
    Agent server(String name);

    Agent proxy();

    List<String> servers();

    /**
     * Declares the backend server names for a test class. Defaults to
     * {@code "lobby"} and {@code "survival"}.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface Backends {
        /**
         * Annotation defaults must be constants, so the default is an array literal.
         */
        String[] value() default {"lobby", "survival"};
    }
}
