/*
 * Models typed API requests as a sealed hierarchy, where each variant carries a URL, headers, MIME
 * types and an optional body, and turns an ApiResponse into its result through extractResult. All
 * concrete variants shown parse the response body as JSON.
 */
package com.telsaria.ampintellij.http.request

import com.telsaria.ampintellij.util.ApiJsonException
import java.io.IOException

sealed class Request<R>(val url: String) {
  /**
   * Keeps insertion order and allows null values.
   */
  val headers: MutableMap<String, String?> = LinkedHashMap()
  abstract val acceptMimeType: String?

  var operationName: String? = null
  open var dontLogBody = false

  @Throws(IOException::class)
  abstract fun extractResult(response: ApiResponse): R

  abstract class Get<R>(url: String, override val acceptMimeType: String? = null) : Request<R>(url) {
    companion object {
      /**
       * Defaults acceptMimeType to null, so unlike the Json constructor, no JSON accept type is
       * set unless one is passed.
       */
      inline fun <reified R> json(url: String, acceptMimeType: String? = null): Get<R> =
        Json(url, R::class.java, acceptMimeType)
    }

    open class Json<R>(
      url: String,
      private val clazz: Class<R>,
      acceptMimeType: String? = ApiContentHelper.JSON_MIME_TYPE
    ) : Get<R>(url, acceptMimeType) {

      override fun extractResult(response: ApiResponse): R = parseJsonResponse(response, clazz)
    }
  }

  abstract class WithBody<R>(url: String) : Request<R>(url) {
    abstract val body: String?
    abstract val bodyMimeType: String
  }

  abstract class Post<R>(
    url: String,
    override val body: String,
    override val bodyMimeType: String,
    override val acceptMimeType: String?
  ) :
    WithBody<R>(url) {

    companion object {
      @Suppress("UNCHECKED_CAST")
      inline fun <reified T> json(url: String, body: Any = ""): Post<T?> = Json(url, body, T::class.java as Class<T?>)
      @Suppress("UNCHECKED_CAST")
      inline fun <reified T> plain(url: String, body: String): Post<T?> = ParamsEncoded(url, body, T::class.java as Class<T?>)
    }

    /**
     * The body is serialized at construction, so a Gson write failure surfaces here as
     * ApiJsonException, before anything is sent.
     */
    open class Json<R> @Throws(ApiJsonException::class) constructor(url: String, body: Any, private val clazz: Class<R>) :
      Post<R>(url, ApiContentHelper.toJson(body), ApiContentHelper.JSON_MIME_TYPE, ApiContentHelper.JSON_MIME_TYPE) {

      override fun extractResult(response: ApiResponse): R = parseJsonResponse(response, clazz)
    }

    open class ParamsEncoded<R>(
      url: String,
      body: String,
      private val clazz: Class<R>
    ) :
      Post<R>(url, body, ApiContentHelper.URL_ENCODED, ApiContentHelper.JSON_MIME_TYPE) {

      override fun extractResult(response: ApiResponse): R = parseJsonResponse(response, clazz)
    }
  }

  companion object {
    // Reads the response body as JSON into the given class
    private fun <T> parseJsonResponse(response: ApiResponse, clazz: Class<T>): T {
      return response.readBody { ApiContentHelper.readJson(it, clazz) }
    }
  }
}

/**
 * Always runs through the no-auth executor.
 */
fun <R> Request<R>.execute(): R {
    return ApiExecutorFactory.create().execute(this)
}
