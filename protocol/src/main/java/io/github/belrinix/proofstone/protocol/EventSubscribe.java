/*
 * Carries a single class name string, used to select events by class.
 */
package io.github.belrinix.proofstone.protocol;

public record EventSubscribe(String className) {}
