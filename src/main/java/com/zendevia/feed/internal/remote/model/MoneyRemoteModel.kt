/*
 * Holds an amount and its currency, deserialized by Gson from the two fields that gqlFragment
 * selects.
 */
package com.zendevia.feed.internal.remote.model

import com.google.gson.annotations.SerializedName
import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment

internal data class MoneyRemoteModel(
    @SerializedName("amount") val amount: Double,
    @SerializedName("currencyCode") val currencyCode: CurrencyCodeRemoteModel
) {
    companion object {
        val gqlFragment: GqlField = gqlFragment {
            field("amount")
            // currencyCode is selected with no sub-selection, unlike units in
            // ProductImageRemoteModel, so the server returns it as a single value.
            field("currencyCode")
        }
    }
}
