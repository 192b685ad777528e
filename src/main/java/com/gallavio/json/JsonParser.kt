package com.gallavio.json

import java.io.Reader
import java.lang.reflect.Type

/**
 * Callers depend on this interface, not on a concrete JSON library. Every deserializer result is
 * nullable, so callers must handle null. Use the Type overload for generic targets such as
 * List<Foo>, because a Class cannot carry their element type. Only toJsonFile declares a thrown
 * exception.
 */
interface JsonParser {

    /**
     * Serialize obj into a json string
     *
     * @param obj the object to serialize
     * @return the serialized object
     */
    fun <T> toJson(obj: T?): String?

    /**
     * Serialize obj into a json file
     *
     * @param obj the object to serialize
     * @param filePath the path of the file to write
     */
    @Throws(Exception::class)
    fun <T> toJsonFile(obj: T, filePath: String)

    /**
     * Deserialize a json string into an object of class clazz
     *
     * @param json  the json string
     * @param clazz the class of the object to be deserialized
     * @return the object deserialized
     */
    fun <T> fromJson(json: String, clazz: Class<T>): T?

    /**
     * Deserialize a json string into an object of class clazz
     *
     * @param json  the json reader
     * @param clazz the class of the object to be deserialized
     * @return the object deserialized
     */
    fun <T> fromJson(json: Reader, clazz: Class<T>): T?

    /**
     * Deserialize a json string into an object with class type type
     *
     * @param json  the json string
     * @param type the type of the object to be deserialized
     * @return the object deserialized
     */
    fun <T> fromJson(json: String, type: Type): T?

    fun <T> fromJsonFile(filePath: String, clazz: Class<T>): T?
}
