/*
 * Builds the log tag from "Feed" plus any feature tags joined by colons, so ("Player", "Ads")
 * gives "Feed:Player:Ads".
 */
package com.zendevia.feed

import com.zendevia.logger.DefaultLogWriter

internal class FeedLogger(vararg featureTag: String) :
    DefaultLogWriter {
    override val tag: String = if (featureTag.isEmpty()) {
        TAG
    } else {
        "$TAG:${featureTag.joinToString(separator = ":")}"
    }

    companion object {
        private const val TAG = "Feed"
    }
}
