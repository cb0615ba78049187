/*
 * One page of ProbeEvent entries plus a long next cursor for continuing.
 */
package io.github.belrinix.proofstone.protocol;

import java.util.List;

public record EventPage(List<ProbeEvent> events, long next) {}
