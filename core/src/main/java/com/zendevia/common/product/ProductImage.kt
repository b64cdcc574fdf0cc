package com.zendevia.common.product

/**
 * A product image; [units] are the product units it shows.
 */
data class ProductImage(
    val id: String,
    val url: String,
    val position: Int?,
    val units: List<ProductImageUnit>,
)
