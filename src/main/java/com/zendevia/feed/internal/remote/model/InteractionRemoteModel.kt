/*
 * Describes poll and question interactions from a remote GraphQL API. Each variant pairs Gson
 * field mappings with a GraphQL fragment that selects the same field names, so a response built
 * from the fragment fills the class. The sealed interface lets a `when` over the three variants be
 * exhaustive.
 */
package com.zendevia.feed.internal.remote.model

import com.google.gson.annotations.SerializedName
import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment

internal sealed interface InteractionRemoteModel {

    data class Poll constructor(
        @SerializedName("id")
        val id: String,
        @SerializedName("options")
        val options: List<PollOptionRemoteModel>,
        @SerializedName("prompt")
        val prompt: String,
    ) : InteractionRemoteModel {

        companion object {
            val gqlFragment: GqlField = gqlFragment {
                // Fields are requested only when the node's type is Poll, and each option asks for
                // just its text.
                on("Poll") {
                    +"id"
                    +"prompt"
                    "options" {
                        on("Option") {
                            +"text"
                        }
                    }
                }
            }
        }
    }

    /**
     * The JSON key termsAndConditionsUrl lands in termsAndConditions, and both terms fields are
     * nullable.
     */
    data class Question(
        @SerializedName("id")
        val id: String,
        @SerializedName("prompt")
        val prompt: String,
        @SerializedName("collectEmail")
        val collectEmail: Boolean,
        @SerializedName("termsAndConditionsUrl")
        val termsAndConditions: String?,
        @SerializedName("termsAcceptanceRequired")
        val termsAcceptanceRequired: Boolean?
    ) : InteractionRemoteModel {

        companion object {
            val gqlFragment: GqlField = gqlFragment {
                on("Question") {
                    +"id"
                    +"prompt"
                    +"collectEmail"
                    +"termsAndConditionsUrl"
                    +"termsAcceptanceRequired"
                }
            }
        }
    }

    /**
     * A singleton variant that carries no data.
     */
    object Unknown : InteractionRemoteModel
}
