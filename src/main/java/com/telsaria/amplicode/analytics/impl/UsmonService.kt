/*
 * Posts a metrics request as JSON to a usmon service and passes the HTTP status code to a
 * callback. The base URL is read from the registry on every call. It falls back to
 * USMON_DEFAULT_SERVICE_URL and is made to end with a slash before the metrics path is appended.
 */
package com.telsaria.amplicode.analytics.impl

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.io.HttpRequests
import java.net.HttpURLConnection

@Service(Service.Level.APP)
class UsmonService {
    private val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").create()

    companion object {
        /** A metrics collector on this machine; the registry key "amplicode.registry.key.usmon.service.url" names another. */
        const val USMON_DEFAULT_SERVICE_URL = "http://localhost:18090/api/"
        const val USER_AGENT = "Amplicode plugin"
        const val METRICS_RESOURCE_PATH = "metrics"
        const val JSON_MIME_TYPE = "application/json"
        // In milliseconds, so ten seconds are allowed to establish the connection.
        const val CONNECT_TIMEOUT = 10000
        fun getInstance() = service<UsmonService>()
    }

    fun sendMetrics(metricsRequest: MetricsRequest, callback: (Int) -> Unit) {
        val url = serviceUrl
        if (url.isEmpty())
            return
        HttpRequests
            .post(url + METRICS_RESOURCE_PATH, JSON_MIME_TYPE)
            .connectTimeout(CONNECT_TIMEOUT)
            .userAgent(USER_AGENT)
            .throwStatusCodeException(false)
            .accept(JSON_MIME_TYPE)
            .connect(
                { request ->
                    request.write(gson.toJson(metricsRequest))
                    val code = (request.connection as HttpURLConnection).responseCode
                    callback(code)
                }
            )

    }

    private val serviceUrl: String
        get() {
            val raw = Registry.get(
                "amplicode.registry.key.usmon.service.url"
            ).asString().trim()
            return when {
                raw.isEmpty() -> USMON_DEFAULT_SERVICE_URL
                // A value like x/api becomes x/api/, so the request goes to x/api/metrics.
                raw.endsWith("/") -> raw
                else -> "$raw/"
            }
        }
}
