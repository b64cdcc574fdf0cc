package com.zendevia.gson

/*
 * The SDK reaches Gson under this package. Each name is the real com.google.gson class; nothing of
 * Gson is copied here.
 */

typealias Gson = com.google.gson.Gson
typealias JsonArray = com.google.gson.JsonArray
typealias JsonElement = com.google.gson.JsonElement
typealias JsonObject = com.google.gson.JsonObject
typealias JsonParseException = com.google.gson.JsonParseException
typealias JsonParser = com.google.gson.JsonParser
typealias JsonSyntaxException = com.google.gson.JsonSyntaxException
typealias TypeAdapterFactory = com.google.gson.TypeAdapterFactory
typealias GsonBuilder = com.google.gson.GsonBuilder
