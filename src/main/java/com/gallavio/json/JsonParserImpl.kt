/*
 * Converts objects to JSON text and back through one Gson per instance, and reads or writes that
 * text as UTF-8 files. Each method hands its work to that Gson, and nothing else is kept between
 * calls.
 */
package com.gallavio.json

import com.google.gson.Gson
import java.io.File
import java.io.Reader
import java.lang.reflect.Type

/**
 * The JsonParser of the app, over Gson. Each instance holds its own Gson.
 */
class JsonParserImpl : JsonParser {

    private val gson = Gson()

    override fun <T> toJson(obj: T?): String? = gson.toJson(obj)

    @Throws(Exception::class)
    override fun <T> toJsonFile(obj: T, filePath: String) {
        // writeText replaces any earlier content of the file.
        File(filePath).writeText(gson.toJson(obj), Charsets.UTF_8)
    }

    override fun <T> fromJson(json: String, clazz: Class<T>): T? = gson.fromJson(json, clazz)

    override fun <T> fromJson(json: Reader, clazz: Class<T>): T? = gson.fromJson(json, clazz)

    override fun <T> fromJson(json: String, type: Type): T? = gson.fromJson<T>(json, type)

    /**
     * Null when the file does not exist.
     */
    override fun <T> fromJsonFile(filePath: String, clazz: Class<T>): T? {
        val file = File(filePath)
        // use closes the reader even when Gson throws.
        return if (file.exists()) file.reader(Charsets.UTF_8).use { gson.fromJson(it, clazz) } else null
    }

    companion object {
        val newInstance: JsonParser
            get() = JsonParserImpl()
    }
}
