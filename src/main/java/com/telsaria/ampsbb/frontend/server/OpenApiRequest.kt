/*
 * Turns the JSON body of an HTTP request into a frontend path and an OpenAPI file path. create
 * reads the body through a lenient reader and rejects any top-level value that is not an object.
 * It then takes the frontend_path and openapi_file_path members, and each one is null when its
 * member is absent.
 */
package com.telsaria.ampsbb.frontend.server

import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import io.netty.buffer.ByteBufInputStream
import io.netty.handler.codec.http.FullHttpRequest

data class OpenApiRequest(
    val frontendPath: String?,
    val openapiFilePath: String?) {

    companion object {
        private const val FRONTEND_PATH = "frontend_path"
        private const val OPENAPI_FILE_PATH = "openapi_file_path"

        /**
         * The reader is closed by use on every exit path, including the throw. A member that is
         * present but not a primitive makes asString throw.
         */
        fun create(request: FullHttpRequest): OpenApiRequest {
            createJsonReader(request).use {
                val requestJson = JsonParser.parseReader(it)
                if (!requestJson.isJsonObject) {
                    throw IllegalArgumentException("JSON Object was expected")
                }
                requestJson.asJsonObject.let { jsonObject ->
                    val frontendPath = jsonObject[FRONTEND_PATH]?.asString
                    val openapiPath = jsonObject[OPENAPI_FILE_PATH]?.asString

                    return OpenApiRequest(frontendPath, openapiPath)
                }
            }
        }

        private fun createJsonReader(request: FullHttpRequest): JsonReader {
            // The body bytes are decoded as UTF-8, which is the default charset of Kotlin's
            // reader().
            val reader = JsonReader(ByteBufInputStream(request.content()).reader())
            // Lenient mode also accepts JSON that is not strict, such as unquoted names or
            // single-quoted strings.
            reader.isLenient = true
            return reader
        }
    }
}
