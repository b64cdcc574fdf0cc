package com.zendevia.logger

/**
 * Where a log line is meant to go: LOCAL stays on the device log, REMOTE also marks it for the
 * SDK's remote log collection.
 */
enum class LogTarget {
    LOCAL,
    REMOTE,
}
