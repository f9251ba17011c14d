/*
 * Downloads Spring Initializr client metadata over HTTP and maps the JSON onto
 * SpringInitializerModel with Gson. The request runs on a pooled application thread while the
 * caller waits for it, and errors raised by the request or the parsing come back as a failed
 * Result.
 */
package com.telsaria.ampsbb.create.wizard

import com.google.gson.Gson
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.io.HttpRequests

class SpringInitializerModelLoader {

    companion object {

        const val SPRING_INITIALIZER_URL = "https://start.spring.io/metadata/client"

        /**
         * Both timeouts are in milliseconds: ten seconds to read and five to connect.
         */
        const val DEFAULT_READ_TIMEOUT_MS = 10_000
        const val DEFAULT_CONNECT_TIMEOUT_MS = 5_000
    }

    @Suppress("UnstableApiUsage")
    fun loadInitializeModel(progressIndicator: ProgressIndicator? = null) : Result<SpringInitializerModel> {
        val step: () -> Result<SpringInitializerModel> = {
            try {
                val metadataClientJSON = HttpRequests.request(SPRING_INITIALIZER_URL)
                    .readTimeout(DEFAULT_READ_TIMEOUT_MS)
                    .connectTimeout(DEFAULT_CONNECT_TIMEOUT_MS)
                    .readString(progressIndicator)

                Result.success(metadataClientJSON.toSpringModel())
            } catch (e: Throwable) {
                Result.failure(e)
            }
        }

        // get() blocks the calling thread until the pooled task has finished.
        return ApplicationManager.getApplication().executeOnPooledThread (step).get()
    }

    private fun String.toSpringModel(): SpringInitializerModel {
        // Gson returns null for empty input, and EMPTY is used in that case.
        return Gson().fromJson(this, SpringInitializerModel::class.java) ?: SpringInitializerModel.EMPTY
    }
}
