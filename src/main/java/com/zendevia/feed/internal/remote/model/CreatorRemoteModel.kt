package com.zendevia.feed.internal.remote.model

import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment
import com.zendevia.gson.annotations.SerializedName

internal data class CreatorRemoteModel(
    @SerializedName("id") val id: String,
) {
    companion object {
        val gqlFragment: GqlField = gqlFragment {
            field("id")
        }
    }
}
