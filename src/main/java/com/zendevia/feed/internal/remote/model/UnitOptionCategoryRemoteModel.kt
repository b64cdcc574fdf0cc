package com.zendevia.feed.internal.remote.model

/**
 * The category of a product unit option; a category the app does not know arrives as null.
 */
enum class UnitOptionCategoryRemoteModel {
    COLOR
}
