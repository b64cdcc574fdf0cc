/*
 * A named option value of a product unit, categorised as COLOR or OTHER.
 */
package com.zendevia.common.product

data class ProductUnitOption(
    val name: String,
    val value: String,
    val category: CATEGORY,
) {
    enum class CATEGORY {
        COLOR,
        OTHER,
    }
}
