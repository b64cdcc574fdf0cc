/*
 * Supplies the Gson type adapter factories for feed models: one factory, built by
 * SealedTypeAdapterFactory.of from InteractionRemoteModel, its Unknown subtype and the GraphQL
 * "__typename" key.
 */
package com.zendevia.feed

import com.google.gson.TypeAdapterFactory
import com.zendevia.common.SealedTypeAdapterFactory
import com.zendevia.feed.internal.remote.model.InteractionRemoteModel

private const val GRAPH_QL_TYPE_NAME = "__typename"

internal val feedTypeAdapterFactories: List<TypeAdapterFactory> =
    listOf(
        SealedTypeAdapterFactory.of(
            InteractionRemoteModel::class,
            InteractionRemoteModel.Unknown::class,
            GRAPH_QL_TYPE_NAME,
        ),
    )
