package com.zendevia.common.product

/**
 * One purchasable variant of a product (a size, a colour), with its own price and image.
 */
data class ProductUnit(
    val externalId: String?,
    val id: String,
    val name: String?,
    val price: Money,
    val originalPrice: Money?,
    val url: String,
    val options: List<ProductUnitOption>,
    val image: ProductImage?,
)
