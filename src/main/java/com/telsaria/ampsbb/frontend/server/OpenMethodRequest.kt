/*
 * Turns the query string of a REST call into a request to open a controller method. It requires
 * the OpenAPI file path, then either a url or both tags and an operation id. From these it derives
 * a method name, PascalCase controller class names and an HTTP method that defaults to GET. Any
 * missing parameter is thrown as a RestBadRequestException naming that parameter.
 */
package com.telsaria.ampsbb.frontend.server

import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.intellij.webSymbols.utils.NameCaseUtils
import io.netty.handler.codec.http.QueryStringDecoder
import org.jetbrains.ide.RestService

class OpenMethodRequest(
    val url: String?,
    val requestMethod: RequestMethod,
    val controllerClassNames: List<String>,
    val methodName: String?,
    val openapiFilePath: String
) {
    companion object {
        private const val URL = "url"
        private const val HTTP_METHOD = "http_method"
        private const val TAGS = "tags"
        private const val OPERATION_ID = "operation_id"
        private const val OPENAPI_FILE_PATH = "openapi_file_path"

        fun create(urlDecoder: QueryStringDecoder): OpenMethodRequest {
            val openapiFilePath = RestService.getStringParameter(OPENAPI_FILE_PATH, urlDecoder)
                ?: throw badRequestException(OPENAPI_FILE_PATH)

            val url = RestService.getStringParameter(URL, urlDecoder)
            val httpMethod = RestService.getStringParameter(HTTP_METHOD, urlDecoder)
            val tags = RestService.getStringParameter(TAGS, urlDecoder)
            val operationId = RestService.getStringParameter(OPERATION_ID, urlDecoder)

            // Without a url, both tags and operation_id are needed; if all three are absent, url
            // is reported, and if only tags are given, operation_id is reported.
            if (url.isNullOrEmpty() && tags.isNullOrEmpty() && operationId.isNullOrEmpty()) {
                throw badRequestException(URL)
            }
            if (url.isNullOrEmpty() && tags.isNullOrEmpty()) throw badRequestException(TAGS)
            if (url.isNullOrEmpty() && operationId.isNullOrEmpty()) throw badRequestException(OPERATION_ID)

            // An operation id of getUser_1 gives getUser; one with no underscore is kept whole.
            val methodName = operationId?.substringBeforeLast('_')
            // Each comma-separated tag is converted to PascalCase; missing tags give an empty
            // list.
            val controllerClassNames = tags?.split(',')?.map { NameCaseUtils.toPascalCase(it) } ?: emptyList()
            // The HTTP method is upper-cased before lookup, and GET is used when it is absent.
            val requestMethod = httpMethod?.uppercase()?.let { RequestMethod.fromSpringConstantName(it) } ?: RequestMethod.GET
            return OpenMethodRequest(url, requestMethod, controllerClassNames, methodName, openapiFilePath)
        }

        private fun badRequestException(parameter: String) =
            RestBadRequestException(RestService.parameterMissedErrorMessage(parameter))
    }
}
