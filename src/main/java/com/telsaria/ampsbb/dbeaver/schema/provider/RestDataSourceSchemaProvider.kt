/*
 * Reads schema trees for a connection from an HTTP API whose base URL comes from the IDE registry,
 * and parses the JSON reply with Gson. getSchema builds the request URL and records in the shared
 * DBeaverAccessible flag whether the API answered. A 404 becomes NoDatasourceException, and other
 * errors are logged and yield null.
 */
package com.telsaria.ampsbb.dbeaver.schema.provider

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telsaria.ampsbb.dbeaver.DBeaverAccessible
import com.telsaria.ampsbb.dbeaver.schema.DatasourceSchemaService
import com.telsaria.ampsbb.dbeaver.schema.DbExecutableConnection
import com.telsaria.ampsbb.dbeaver.schema.model.Database
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.io.HttpRequests
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URLEncoder
import kotlin.text.Charsets.UTF_8

class RestDataSourceSchemaProvider : DataSourceSchemaProvider {

    override fun getSchema(connection: DbExecutableConnection): List<Database>? {
        val dbeaverUrl = Registry.stringValue("com.telsaria.amplicode.dbeaver.api-url")
        if (LOG.isDebugEnabled) {
            LOG.debug("Reading schema for ${connection.url}...")
        }
        // Stays false unless the server answered; the finally block publishes it, writing the
        // shared flag only when the value changes.
        var accessible = false
        try {
            val responseText = HttpRequests.request(getRequestUrl(dbeaverUrl, connection))
                    .readTimeout(120000)
                    .readString()
            accessible = true
            // An empty body is replaced by an empty JSON array, so the caller receives an empty
            // list for it.
            val json = responseText.ifEmpty { "[]" }
            return Gson().fromJson(json, object : TypeToken<List<Database>>() {}.type)
        } catch (e: HttpRequests.HttpStatusException) {
            // A 404 means the server is reachable but has no such datasource, so the flag is set
            // true before throwing. The exception escapes because the later catch clauses only
            // guard the try block.
            if (e.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                if (LOG.isDebugEnabled) {
                    LOG.debug("DBeaver API returns 404 error")
                }
                accessible = true
                throw NoDatasourceException("No datasource ${connection.url} found in DBeaver")
            } else {
                LOG.info("DBeaver API returns ${e.statusCode} error")
            }
        } catch (e: ConnectException) {
            LOG.info("DBeaver API is unavailable: ${e.message}")
        } catch (e: Exception) {
            LOG.info("Error in DBeaver API", e)
        } finally {
            if (DBeaverAccessible.accessible != accessible) {
                if (LOG.isDebugEnabled) {
                    LOG.debug("Set DBeaver API accessible: $accessible")
                }
                DBeaverAccessible.accessible = accessible
            }
        }
        if (LOG.isDebugEnabled) {
            LOG.debug("Reading schema for ${connection.url} is finished")
        }
        return null
    }

    private fun getRequestUrl(dbeaverUrl: String, connection: DbExecutableConnection): String {
        val builder = StringBuilder()
        builder.append(dbeaverUrl)
        builder.append(SCHEMA_PATH)
        builder.append("?url=")
        builder.append(URLEncoder.encode(connection.url, UTF_8))

        val user = connection.user
        if (user != null) {
            builder.append("&user=")
            builder.append(URLEncoder.encode(user, UTF_8))
        }

        return builder.toString()
    }

    companion object {
        const val SCHEMA_PATH = "/schema"
        private val LOG = Logger.getInstance(DatasourceSchemaService::class.java)
    }
}
