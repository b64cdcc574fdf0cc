package com.zendevia.common.product

/**
 * A shoppable product of a feed element. One remote product can stand in a list several times,
 * once per selected unit ([selectedProductUnitId]). [internalId] is the SDK's own id of the product
 * (its id unless set otherwise); hydration replaces the product's data but keeps it.
 */
data class Product(
    val externalId: String?,
    val id: String?,
    val name: String,
    val subtitle: String?,
    val currency: String,
    val description: String?,
    val descriptionHtml: String?,
    val options: List<String>,
    val units: List<ProductUnit>,
    val images: List<ProductImage>,
    val image: ProductImage?,
    val hidePrice: Boolean,
    val businessStore: BusinessStore,
    val customCTATitleTranslation: String?,
    val hideCustomCTA: Boolean?,
    val targetCustomCTA: String?,
    val urlCustomCTA: String?,
    val titleCustomCTA: String?,
    val hidden: Boolean?,
    val selectedProductUnitId: String? = null,
    val internalId: String? = id,
)
