package com.zendevia.feed.internal.local

import com.zendevia.common.feed.FeedElement
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The feed elements held in memory for one feed scope, with the index of the current one.
 */
internal interface LocalFeedCache {
    fun getItems(): MutableStateFlow<List<FeedElement>>
    fun getSelectedIndex(): MutableStateFlow<Int>
    fun setSelectedIndex(index: Int)

    /** Empties the list and sets the index back to -1. */
    fun clear()
}
