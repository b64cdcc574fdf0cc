/*
 * Holds a single poll option's text; gqlFragment selects only that field, matching the one
 * Gson-mapped property.
 */
package com.zendevia.feed.internal.remote.model

import com.google.gson.annotations.SerializedName
import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment

internal data class PollOptionRemoteModel(
    @SerializedName("text") val text: String
) {
    companion object {
        val gqlFragment: GqlField = gqlFragment {
            field("text")
        }
    }
}
