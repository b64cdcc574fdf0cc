package com.zendevia.feed.internal.remote.model

import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment
import com.zendevia.gson.annotations.SerializedName

internal data class MoneyRemoteModel(
    @SerializedName("amount") val amount: Double,
    @SerializedName("currencyCode") val currencyCode: CurrencyCodeRemoteModel
) {
    companion object {
        /**
         * The query selects exactly the two keys the constructor maps; keep both lists in step.
         */
        val gqlFragment: GqlField = gqlFragment {
            field("amount")
            field("currencyCode")
        }
    }
}
