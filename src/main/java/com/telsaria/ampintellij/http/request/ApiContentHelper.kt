/*
 * Converts between API payloads and JSON through one shared Gson instance. Gson's parse and write
 * failures are wrapped in ApiJsonException, so callers handle a single checked error type. Reading
 * works from either a Reader or a String, and the reified fromJson overload takes the class from
 * its type argument.
 */
package com.telsaria.ampintellij.http.request

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonIOException
import com.google.gson.JsonParseException
import com.telsaria.ampintellij.util.ApiJsonException
import java.io.Reader

object ApiContentHelper {
  const val JSON_MIME_TYPE: String = "application/json"
  const val URL_ENCODED: String = "application/x-www-form-urlencoded"
  /**
   * Dates use this pattern with Z as literal text, not as a zone offset.
   */
  private val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").create()

  @JvmStatic
  @Throws(ApiJsonException::class)
  fun <T> readJson(reader: Reader, clazz: Class<T>): T {
    try {
      return gson.fromJson(reader, clazz)
    } catch (e: JsonParseException) {
      throw ApiJsonException("Can't parse API response", e)
    }
  }

  @JvmStatic
  @Throws(ApiJsonException::class)
  fun toJson(content: Any): String {
    try {
      return gson.toJson(content)
    } catch (e: JsonIOException) {
      throw ApiJsonException("Can't serialize API request body", e)
    }
  }

  @Throws(ApiJsonException::class)
  inline fun <reified T> fromJson(string: String): T {
    return fromJson(string, T::class.java)
  }

  @JvmStatic
  @Throws(ApiJsonException::class)
  fun <T> fromJson(string: String, clazz: Class<T>): T {
    try {
      return gson.fromJson(string, clazz)
    } catch (e: JsonParseException) {
      throw ApiJsonException("Can't parse API response", e)
    }
  }
}
