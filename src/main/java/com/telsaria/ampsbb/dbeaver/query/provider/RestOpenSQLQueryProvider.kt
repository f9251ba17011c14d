/*
 * Sends each query request as a JSON POST to a base URL read from the IDE registry, plus a fixed
 * path per operation. All three operations go through sendPost, which serializes the request with
 * one shared Gson instance, writes the body and reads the text reply inside the connect block. A
 * parsed reply goes to the success callback, while a failed write or a reply that
 * parseTextResponse throws on goes to errorCallback. openSqlQuery passes no success callback, so
 * its reply is dropped.
 */
package com.telsaria.ampsbb.dbeaver.query.provider

import com.google.gson.Gson
import com.telsaria.ampintellij.licensing.api.parseTextResponse
import com.telsaria.ampsbb.dbeaver.query.model.GenerateSQLQueryRequest
import com.telsaria.ampsbb.dbeaver.query.model.OpenSQLQueryRequest
import com.telsaria.ampsbb.dbeaver.query.model.ProcessSqlQueryRequest
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.io.HttpRequests
import java.net.HttpURLConnection

class RestOpenSQLQueryProvider : OpenSQLQueryProvider {

    override fun openSqlQuery(request: OpenSQLQueryRequest, errorCallback: (Int?, String?) -> Unit) {
        sendPost(request, EXECUTE_QUERY_PATH, errorCallback)
    }

    override fun generateSqlQuery(request: GenerateSQLQueryRequest, errorCallback: (Int?, String?) -> Unit, callback: (String) -> Unit) {
        sendPost(request, GENERATE_QUERY_PATH, errorCallback, callback)
    }

    override fun processSqlQuery(request: ProcessSqlQueryRequest, errorCallback: (Int?, String?) -> Unit, callback: (String) -> Unit) {
        sendPost(request, PROCESS_QUERY_PATH, errorCallback, callback)
    }

    private fun <T> sendPost(
        request: T,
        path: String,
        errorCallback: ((Int?, String?) -> Unit),
        callback: ((String) -> Unit) = {}
    ) {
        // The registry is read on every call, so a changed URL applies to the next request.
        val dbeaverUrl = Registry.stringValue("com.telsaria.amplicode.dbeaver.api-url")
        HttpRequests.post("$dbeaverUrl$path", "application/json")
            .readTimeout(30_000)
            .throwStatusCodeException(false)
            .connect { r ->
                val resultOfWriting = runCatching {
                    r.write(gson.toJson(request))
                }
                // A failed write is reported as "Host unavailable" with a null code, and no reply
                // is read.
                if (resultOfWriting.exceptionOrNull() != null) {
                    errorCallback(null, "Host unavailable")
                    return@connect
                }
                val result = runCatching { parseTextResponse(r) }
                if (result.isSuccess) {
                    callback.invoke(result.getOrThrow())
                } else {
                    // Error statuses do not throw, so the code is read here only after parsing
                    // fails. It stays null if the connection is not an HttpURLConnection.
                    val code = (r.connection as? HttpURLConnection)?.responseCode
                    errorCallback(code, r.readError() ?: "Unknown error")
                }
            }
    }

    companion object {
        private const val EXECUTE_QUERY_PATH = "/script"
        private const val GENERATE_QUERY_PATH = "/script/generate/return"
        private const val PROCESS_QUERY_PATH = "/script/execute"

        private val gson = Gson()
    }
}
