/*
 * Describes one product as the server returns it. Gson fills the properties from the keys named in
 * @SerializedName, and gqlFragment asks the server for those same keys. Scalar and string-list
 * keys are selected by name, while images, units, businessStore and customCta pull in the
 * selections their own models define, so the query tree follows the model tree. A second,
 * stand-alone selection lists the call-to-action fields.
 */
package com.zendevia.feed.internal.remote.model

import com.google.gson.annotations.SerializedName
import com.zendevia.gql.GqlField
import com.zendevia.gql.gqlFragment

/**
 * Each serialized name here needs a matching entry in gqlFragment; a key that is not selected is
 * absent from the response, and the property is left unset.
 */
internal data class ProductRemoteModel(
    @SerializedName("currency") val currency: String,
    @SerializedName("description") val description: String?,
    @SerializedName("descriptionHtml") val descriptionHtml: String?,
    @SerializedName("externalId") val externalId: String?,
    @SerializedName("hidePrice") val hidePrice: Boolean,
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("subtitle") val subtitle: String?,
    @SerializedName("options") val options: List<String>,
    @SerializedName("images") val images: List<ProductImageRemoteModel>,
    @SerializedName("units") val units: List<ProductUnitRemoteModel>,
    @SerializedName("selectedProductUnitIds") val selectedProductUnitIds: List<String>? = null,
    @SerializedName("businessStore") val businessStore: BusinessStoreRemoteModel,
    @SerializedName("customCta") val customCTA: CustomCallToActionRemoteModel?,
    @SerializedName("hidden") val hidden: Boolean?,
) {
    internal companion object {
        val gqlFragment: GqlField = gqlFragment {
            field("currency")
            field("description")
            field("descriptionHtml")
            field("externalId")
            field("hidePrice")
            field("id")
            field("name")
            field("subtitle")
            // options is a list of strings in the model, so it is selected bare like the scalar
            // keys.
            field("options")
            field("selectedProductUnitIds")
            field("hidden")
            // Object-typed fields cannot be selected bare in GraphQL, so each takes its child
            // model's own fragment.
            fragment("images", ProductImageRemoteModel.gqlFragment)
            fragment("units", ProductUnitRemoteModel.gqlFragment)
            fragment("businessStore", BusinessStoreRemoteModel.gqlFragment)
            fragment("customCta", CustomCallToActionRemoteModel.gqlFragment)
        }

        /**
         * Separate call-to-action selection; its names must match the keys the receiving model
         * reads.
         */
        val productCustomCTAgqlFragment: GqlField = gqlFragment {
            field("target")
            field("title")
            field("titleTranslation")
            field("url")
            field("hidePrimary")
        }
    }
}
