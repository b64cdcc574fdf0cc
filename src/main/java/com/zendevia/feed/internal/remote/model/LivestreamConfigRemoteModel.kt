/*
 * Holds a livestream's chat, replay and transcription settings, decoded by Gson from the JSON keys
 * in the SerializedName annotations, and offers a GraphQL fragment that asks for those same four
 * fields.
 */
package com.zendevia.feed.internal.remote.model

import com.google.gson.annotations.SerializedName
import com.zendevia.gql.gqlFragment

internal data class LivestreamConfigRemoteModel(
    @SerializedName("chatEnabled")
    val chatEnabled: Boolean,
    @SerializedName("displayChatInReplay")
    val displayChatInReplay: Boolean,
    @SerializedName("replayMessagingEnabled")
    val replayMessagingEnabled: Boolean?,
    @SerializedName("transcriptionEnabled")
    val transcriptionEnabled: Boolean?
){
    companion object {
        /**
         * Each field name here must match a SerializedName key above, so that every queried value
         * lands in its property.
         */
        val gqlFragment = gqlFragment {
            field("chatEnabled")
            field("displayChatInReplay")
            field("replayMessagingEnabled")
            field("transcriptionEnabled")
        }
    }
}
