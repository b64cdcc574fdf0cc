package com.zendevia.gson.annotations

/** The real Gson annotation, under the SDK's package name. */
typealias SerializedName = com.google.gson.annotations.SerializedName
