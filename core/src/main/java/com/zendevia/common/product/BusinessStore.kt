/*
 * The store a product is sold in; both fields may be null.
 */
package com.zendevia.common.product

data class BusinessStore(
    val id: String?,
    val name: String?,
)
