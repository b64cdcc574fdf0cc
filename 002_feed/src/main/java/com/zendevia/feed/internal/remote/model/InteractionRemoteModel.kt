package com.zendevia.feed.internal.remote.model

import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment
import com.zendevia.gson.annotations.SerializedName

internal sealed interface InteractionRemoteModel {
    data class Poll(
        @SerializedName("id") val id: String,
        @SerializedName("options") val options: List<PollOptionRemoteModel>,
        @SerializedName("prompt") val prompt: String,
    ) : InteractionRemoteModel {
        companion object {

            val gqlFragment: GqlField = gqlFragment {
                field("id")
                // Option fields come from PollOptionRemoteModel's own fragment, so changes there
                // also change this query.
                fragment("options", PollOptionRemoteModel.gqlFragment)
                field("prompt")
            }
        }
    }

    data class Question(
        @SerializedName("id") val id: String,
        @SerializedName("prompt") val prompt: String,
        @SerializedName("collectEmail") val collectEmail: Boolean,
        @SerializedName("termsAndConditionsUrl") val termsAndConditions: String?,
        @SerializedName("termsAcceptanceRequired") val termsAcceptanceRequired: Boolean?
    ) : InteractionRemoteModel {
        companion object {

            val gqlFragment: GqlField = gqlFragment {
                field("id")
                field("prompt")
                field("collectEmail")
                // "termsAndConditionsUrl" is the wire key that fills the termsAndConditions
                // property, so renaming the property must leave this unchanged.
                field("termsAndConditionsUrl")
                field("termsAcceptanceRequired")
            }
        }
    }

    /**
     * Holds no data and defines no fragment.
     */
    object Unknown : InteractionRemoteModel
}
