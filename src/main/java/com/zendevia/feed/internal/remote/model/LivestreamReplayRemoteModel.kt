/*
 * Pairs a replay URL with a nullable skipsTo value, both deserialized by Gson under the same names
 * gqlFragment requests from the server.
 */
package com.zendevia.feed.internal.remote.model

import com.google.gson.annotations.SerializedName
import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment

data class LivestreamReplayRemoteModel(
    @SerializedName("replayUrl") val replayUrl: String,
    @SerializedName("skipsTo") val skipsTo: Double?
) {
    companion object {
        val gqlFragment: GqlField = gqlFragment {
            field("replayUrl")
            field("skipsTo")
        }
    }
}
