package com.zendevia.feed.internal.remote.mapper

/**
 * The mappers of a product's units. ProductMapper builds the units itself and takes only the money
 * mapper from here.
 */
internal class ProductUnitMapper(
    val moneyMapper: MoneyMapper,
    private val imageMapper: ProductImageMapper,
    private val thumbnailMapper: ThumbnailMapper,
)
