package com.zendevia.utility.json

import org.json.JSONArray
import org.json.JSONObject

/**
 * Lets `for (item in jsonArray)` walk an array of objects. An element that is not an object throws
 * JSONException when it is reached.
 */
operator fun JSONArray.iterator(): Iterator<JSONObject> = object : Iterator<JSONObject> {
    private var index = 0

    override fun hasNext(): Boolean = index < length()

    override fun next(): JSONObject {
        if (!hasNext()) throw NoSuchElementException()
        return getJSONObject(index++)
    }
}
