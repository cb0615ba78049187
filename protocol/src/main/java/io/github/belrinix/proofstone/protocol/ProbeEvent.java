/*
 * Event captured for a class, with tick number, thread name and field values.
 */
package io.github.belrinix.proofstone.protocol;

import java.util.Map;

public record ProbeEvent(String className, long tick, String thread, Map<String, Object> fields) {}
