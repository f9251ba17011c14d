/*
 * Fetches a Helm chart repository's index over HTTP and parses it with the shared YAML mapper of
 * ChartRepositoryIndex.
 */
package com.telsaria.ampintellij.kubernetes.helm.repository

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

/**
 * Downloads a chart repository's index.yaml.
 */
object ChartRepositoryClient {
    /**
     * One client serves every call. The NORMAL policy follows redirects, except from HTTPS to
     * HTTP.
     */
    private val http: HttpClient = HttpClient.newBuilder()
        .followRedirects(HttpClient.Redirect.NORMAL)
        .connectTimeout(Duration.ofSeconds(30))
        .build()

    /**
     * The index of the repository at the address; null when it can't be read.
     */
    fun loadCharts(repository: String): ChartRepositoryIndex? {
        // Trailing slashes are trimmed, so a repository given as "repo/" or as "repo" both yield
        // "repo/index.yaml".
        val request = HttpRequest.newBuilder(URI.create(repository.trimEnd('/') + "/index.yaml"))
            .timeout(Duration.ofSeconds(60)).GET().build()
        // Blocks the calling thread for up to the connect and request timeouts. An I/O failure or
        // an interruption throws out of the method.
        val response = http.send(request, HttpResponse.BodyHandlers.ofInputStream())
        // Any status but 200 gives null. The body stream is closed first so the connection is
        // released.
        if (response.statusCode() != 200) {
            response.body().close()
            return null
        }
        return response.body().use { ChartRepositoryIndex.mapper.readValue(it, ChartRepositoryIndex::class.java) }
    }
}
