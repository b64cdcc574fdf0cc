/*
 * Keeps feed elements and a selected position in memory as state flows that callers observe
 * directly; clear empties the list and returns the selection to -1.
 */
package com.zendevia.feed.internal.local

import com.zendevia.common.feed.FeedElement
import com.zendevia.feed.FeedLogger
import kotlinx.coroutines.flow.MutableStateFlow

internal class LocalFeedStore(
    private val logger: FeedLogger,
) : LocalFeedCache {

    private val items = MutableStateFlow(listOf<FeedElement>())
    /**
     * Starts at -1, an index that is outside any list held in items.
     */
    private val selectedIndex = MutableStateFlow(-1)

    override fun getItems() = items

    override fun getSelectedIndex() = selectedIndex

    /**
     * Stores any index as given, without checking it against the current items.
     */
    override fun setSelectedIndex(index: Int) {
        selectedIndex.value = index
    }

    override fun clear() {
        items.value = emptyList()
        selectedIndex.value = -1
    }
}
