/*
 * Record of one resource pack push, holding the answer as ResourcePackAnswer.Answer and the
 * statuses as a list.
 */
package io.github.belrinix.proofstone.api;

import java.util.List;

/**
 * A single server-pushed resource pack: the pack id, push parameters, the
 * client's answer and status sequence, and whether it was popped.
 */
public record ResourcePackPush(
        String id,
        String url,
        String hash,
        boolean required,
        String prompt,
        ResourcePackAnswer.Answer answer,
        List<String> statuses,
        String problem,
        boolean popped
) {
    public ResourcePackPush {
        // List.copyOf keeps an unmodifiable copy; a null list or element throws
        // NullPointerException.
        statuses = List.copyOf(statuses);
    }
}
