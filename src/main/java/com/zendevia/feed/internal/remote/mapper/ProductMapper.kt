/*
 * Converts a remote product into the shared Product model, rebuilding its units, options, images
 * and business store and choosing one lead image. Prices go through the money mapper reached via
 * ProductUnitMapper. mapSelectedProducts builds on mapProduct, fanning one mapped product out into
 * copies that each name one selected unit.
 */
package com.zendevia.feed.internal.remote.mapper

import com.zendevia.common.product.BusinessStore
import com.zendevia.common.product.Product
import com.zendevia.common.product.ProductImage
import com.zendevia.common.product.ProductImageUnit
import com.zendevia.common.product.ProductUnit
import com.zendevia.common.product.ProductUnitOption
import com.zendevia.feed.internal.remote.model.ProductRemoteModel
import com.zendevia.feed.internal.remote.model.UnitOptionCategoryRemoteModel

internal class ProductMapper(
    private val productUnitMapper: ProductUnitMapper,
    private val productImageMapper: ProductImageMapper,
) {

    fun mapProduct(
        product: ProductRemoteModel
    ): Product {
        // A unit's price is always mapped, but originalPrice only when present. Option category
        // COLOR is kept and every other value becomes OTHER. A unit's image is built the same way
        // as the product images below but stays null when absent.
        val units = product.units.map { unit ->
            ProductUnit(
                externalId = unit.externalId,
                id = unit.id,
                name = unit.name,
                price = productUnitMapper.moneyMapper.map(unit.price),
                originalPrice = unit.originalPrice?.let(productUnitMapper.moneyMapper::map),
                url = unit.url,
                options = unit.options.map { option ->
                    ProductUnitOption(
                        name = option.name,
                        value = option.value,
                        category = when (option.category) {
                            UnitOptionCategoryRemoteModel.COLOR -> ProductUnitOption.CATEGORY.COLOR
                            else -> ProductUnitOption.CATEGORY.OTHER
                        }
                    )
                },
                image = unit.image?.let { image ->
                    ProductImage(
                        id = image.id,
                        url = image.url,
                        position = image.position,
                        units = image.units.map { ProductImageUnit(it.id) }
                    )
                }
            )
        }

        // The full list keeps the received order and is stored as images; the sorted order is used
        // only to pick the lead image.
        val byPositionImages = product.images.map { image ->
            ProductImage(
                id = image.id,
                url = image.url,
                position = image.position,
                units = image.units.map { ProductImageUnit(it.id) }
            )
        }

        // The lead image is whichever image sorts first under ProductImageComparator; checking for
        // emptiness first means a product with no images gets a null image instead of an exception
        // from first().
        val image = if (byPositionImages.isNotEmpty()) {
            byPositionImages
                .sortedWith(ProductImageComparator())
                .first()
        } else {
            null
        }

        // Every custom CTA field is null when customCTA is missing, and the business store is
        // rebuilt from its id and name alone.
        return Product(
            externalId = product.externalId,
            id = product.id,
            name = product.name,
            subtitle = product.subtitle,
            currency = product.currency,
            description = product.description,
            descriptionHtml = product.descriptionHtml,
            options = product.options,
            units = units,
            images = byPositionImages,
            image = image,
            hidePrice = product.hidePrice,
            businessStore = BusinessStore(
                id = product.businessStore.id,
                name = product.businessStore.name
            ),
            customCTATitleTranslation = product.customCTA?.titleTranslation,
            hideCustomCTA = product.customCTA?.hidePrimary,
            targetCustomCTA = product.customCTA?.target,
            urlCustomCTA = product.customCTA?.url,
            titleCustomCTA = product.customCTA?.title,
            hidden = product.hidden
        )
    }

    /**
     * Blank ids are dropped and duplicates removed, keeping the first occurrence, so ["a", " ",
     * "a", "b"] yields two copies with selectedProductUnitId a and b. A null, empty or all-blank
     * list yields just the single mapped product, unchanged. The copies share everything else,
     * including units and images, with the mapped product.
     */
    fun mapSelectedProducts(product: ProductRemoteModel): List<Product> {
        val mappedProduct = this.mapProduct(product)
        val selectedProductUnitIds = product.selectedProductUnitIds
            ?.filter(String::isNotBlank)
            ?.distinctBy(String::toString)
            .orEmpty()

        return if (selectedProductUnitIds.isEmpty()) {
            listOf(mappedProduct)
        } else {
            selectedProductUnitIds.map { selectedProductUnitId ->
                mappedProduct.copy(selectedProductUnitId = selectedProductUnitId)
            }
        }
    }
}
