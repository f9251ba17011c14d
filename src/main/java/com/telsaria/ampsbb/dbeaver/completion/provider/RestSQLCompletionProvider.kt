/*
 * Fetches SQL completion proposals from an HTTP API whose base URL is read from the IDE registry
 * on every call. The request is posted as JSON to the completion path, and the reply is parsed as
 * a list of proposals. Any Exception, whether from connecting, writing or parsing, is logged as a
 * warning and gives an empty list.
 */
package com.telsaria.ampsbb.dbeaver.completion.provider

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telsaria.ampsbb.dbeaver.completion.model.CompletionProposal
import com.telsaria.ampsbb.dbeaver.completion.model.CompletionRequest
import com.telsaria.ampsbb.dbeaver.schema.DatasourceSchemaService
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.io.HttpRequests

class RestSQLCompletionProvider : SQLCompletionProvider {

    companion object {

        val COMPLETIONS_PATH = "/completion"

        private val log = Logger.getInstance(DatasourceSchemaService::class.java)

    }

    private val gson = Gson()

    override fun requestSQLCompletions(requestData: CompletionRequest): List<CompletionProposal> {
        val dbeaverUrl = Registry.stringValue("com.telsaria.amplicode.dbeaver.api-url")
        try {
            // The read timeout is 30000 ms, so a slow server blocks the caller for up to 30
            // seconds before the exception path returns an empty list.
            val response = HttpRequests.post(dbeaverUrl + COMPLETIONS_PATH, "application/json")
                .readTimeout(30000)
                .connect { request ->
                    request.write(gson.toJson(requestData))
                    return@connect request.readString()
                }
            // An empty body is replaced by an empty JSON array, so Gson yields an empty list
            // instead of null.
            val json = response.takeIf { it.isNotEmpty() } ?: "[]";
            return Gson().fromJson(json, object : TypeToken<List<CompletionProposal>>() {}.type)
        } catch (e: Exception) {
            log.warn(e)
        }
        return emptyList()
    }

}
