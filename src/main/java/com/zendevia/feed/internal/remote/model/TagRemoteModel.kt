package com.zendevia.feed.internal.remote.model

import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment
import com.zendevia.gson.annotations.SerializedName

internal data class TagRemoteModel(
    @SerializedName("name") val name: String,
) {
    companion object {
        val gqlFragment: GqlField = gqlFragment {
            field("name")
        }
    }
}
