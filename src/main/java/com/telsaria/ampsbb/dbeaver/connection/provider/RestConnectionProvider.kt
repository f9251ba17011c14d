/*
 * Creates and lists connections through an HTTP API whose base URL is read from the IDE registry
 * on each request. Both operations run their HTTP call inside makeRequest. makeRequest catches any
 * Exception and keeps the shared DBeaverAccessible.accessible flag in step with the last outcome:
 * true after a successful call, false after a failed one. A failed create is only logged, and a
 * failed listing ends as an empty list.
 */
package com.telsaria.ampsbb.dbeaver.connection.provider

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telsaria.ampsbb.dbeaver.DBeaverAccessible
import com.telsaria.ampsbb.dbeaver.connection.model.DatasourceInfo
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.io.HttpRequests

class RestConnectionProvider : ConnectionProvider {

    companion object {

        const val connectionUrl = "/connection"

        private val LOG = Logger.getInstance(RestConnectionProvider::class.java)
    }
    private val gson = Gson()

    override fun createConnection(createConnectionRequest: DatasourceInfo) {
        if (LOG.isDebugEnabled) {
            LOG.debug("Creating connection with url: ${createConnectionRequest.connectionInfo.url}...")
        }

        makeRequest {
            HttpRequests
                .post("${dbeaverUrl()}$connectionUrl", "application/json")
                .connect { it.write( gson.toJson(createConnectionRequest)) }
        }

        if (LOG.isDebugEnabled) {
            LOG.debug("Connection with url: ${createConnectionRequest.connectionInfo.url} is created")
        }
    }

    override fun getAvailableConnections(): List<DatasourceInfo> {
        LOG.debug("Getting available connections...")

        val list = makeRequest {
            val response = HttpRequests
                .request("${dbeaverUrl()}$connectionUrl")
                .readTimeout(30000)
                .readString()
            // An empty body becomes an empty JSON array, so parsing gives an empty list rather
            // than null.
            val json = response.takeIf { it.isNotEmpty() } ?: "[]";
            return@makeRequest Gson().fromJson<List<DatasourceInfo>>(json, object : TypeToken<List<DatasourceInfo>>() {}.type)
        }

        // makeRequest returns null when the request or the parsing threw, and that null is turned
        // into an empty list here.
        val connections = list ?: emptyList()

        LOG.debug("Getting available connections is finished")

        return connections
    }

    private fun dbeaverUrl() = Registry.stringValue("com.telsaria.amplicode.dbeaver.api-url")

    // Runs the request and records whether the DBeaver API was reachable; returns null on failure
    private fun <T> makeRequest(supplier: () -> T): T? {
        // Starts as false so that any exception leaves the flag marked unreachable; it is set to
        // true only after supplier returns.
        var accessible = false
        return try {
            val result = supplier()
            accessible = true

            result
        } catch (e: Exception) {
            LOG.info("Error in DBeaver API", e)
            null
        } finally {
            // The flag is written, and the debug line logged, only when the state changes. For
            // example, two failures in a row after a success log once.
            if (DBeaverAccessible.accessible != accessible) {
                if (LOG.isDebugEnabled) {
                    LOG.debug("Set DBeaver API accessible: $accessible")
                }
                DBeaverAccessible.accessible = accessible
            }
        }
    }
}
