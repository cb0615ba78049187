/*
 * One log entry held as strings: time, level, logger, message and thrown text.
 */
package io.github.belrinix.proofstone.protocol;

public record LogRecord(String time, String level, String logger, String message, String thrown) {}
