/*
 * The id of one product unit that a ProductImage shows.
 */
package com.zendevia.common.product

data class ProductImageUnit(val id: String)
