/*
 * One page of LogRecord entries with a long next cursor for continuation.
 */
package io.github.belrinix.proofstone.protocol;

import java.util.List;

public record LogPage(List<LogRecord> records, long next) {}
