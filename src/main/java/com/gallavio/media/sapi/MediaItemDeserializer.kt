package com.gallavio.media.sapi

import com.gallavio.media.model.Item
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Reads a media item of a SAPI answer. Registered for Item on every Retrofit Gson; it reads the
 * item with a Gson of its own, so it does not call itself again.
 */
class MediaItemDeserializer : JsonDeserializer<Item> {

    private val gson = Gson()

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Item =
        gson.fromJson(json, Item::class.java)
}
