/*
 * Formats SQL by posting a request to the format path of the HTTP API configured in the IDE
 * registry. The outcome is reported through callbacks instead of a return value. Status-code
 * exceptions are turned off, so error responses reach the connect block. There, a failed write
 * reports a null code, a parsed text reply goes to callback, and a parse failure goes to
 * errorCallback with the HTTP status and error body.
 */
package com.telsaria.ampsbb.dbeaver.format

import com.google.gson.Gson
import com.telsaria.ampintellij.licensing.api.parseTextResponse
import com.telsaria.ampsbb.dbeaver.format.model.FormatSQLRequest
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.io.HttpRequests
import java.net.HttpURLConnection

@Service
class DBeaverSqlFormatService {
    companion object {
        private const val FORMAT_PATH = "/script/format"

        private val gson = Gson()

        /**
         * Returns the application-level instance from the platform service container.
         */
        fun getInstance(): DBeaverSqlFormatService =
            ApplicationManager.getApplication()
                .service<DBeaverSqlFormatService>()
    }

    fun formatSql(request: FormatSQLRequest, callback: (String) -> Unit, errorCallback: (Int?, String) -> Unit) {
        val dbeaverUrl = Registry.stringValue("com.telsaria.amplicode.dbeaver.api-url")
        HttpRequests
            .post("$dbeaverUrl$FORMAT_PATH", "application/json")
            .readTimeout(30000)
            .throwStatusCodeException(false)
            .connect { req ->
                val writeResult = runCatching { req.write(gson.toJson(request)) }
                if (writeResult.isFailure) {
                    // No response exists after a failed write, so no status code can be given.
                    errorCallback(null, "Host unavailable")
                    return@connect
                }
                val parseResult = runCatching { req.parseTextResponse() }
                if (parseResult.isSuccess) {
                    callback(parseResult.getOrThrow())
                } else {
                    // The code stays null if the underlying connection is not an
                    // HttpURLConnection.
                    val code = (req.connection as? HttpURLConnection)?.responseCode
                    // Falls back to a fixed message when the server sent no error body.
                    val error = req.readError() ?: "Unknown error"
                    errorCallback(code, error)
                }
            }
    }
}
