// Stand-in for the IntelliJ Platform's DockerImageSearchResultProvider: image names and tags from Docker Hub's search API.
package com.intellij.docker.image

import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.docker.agent.image.search.DockerSearch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.asFlow
import java.net.URI
import java.net.URLEncoder

object DockerImageSearchResultProvider {
    /** Docker Hub's address; -Ddocker.hub.url moves it. */
    private val hubUrl: String get() = System.getProperty("docker.hub.url", "https://hub.docker.com").trimEnd('/')

    /** One result: images matching the text, or the tags of "image:" (with the text after ':' as the tag prefix). */
    fun queryAsFlow(query: String): Flow<Result<List<DockerSearch.LookupElement>>> = flow {
        emit(runCatching { search(query) })
    }.flowOn(Dispatchers.IO)

    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    fun flatMapSuccessfulResults(results: Flow<Result<List<DockerSearch.LookupElement>>>): Flow<DockerSearch.LookupElement> =
        results.flatMapConcat { (it.getOrNull() ?: emptyList()).asFlow() }

    private fun search(query: String): List<DockerSearch.LookupElement> {
        val mapper = ObjectMapper()
        val colon = query.indexOf(':')
        if (colon < 0) {
            val url = "$hubUrl/v2/search/repositories/?page_size=25&query=" + URLEncoder.encode(query, Charsets.UTF_8)
            return mapper.readTree(URI(url).toURL()).path("results").map {
                DockerSearch.LookupElement(it.path("repo_name").asText(), DockerSearch.Kind.IMAGE)
            }
        }
        val image = query.substring(0, colon)
        val repository = if ('/' in image) image else "library/$image"
        val url = "$hubUrl/v2/repositories/$repository/tags?page_size=100&name=" +
                URLEncoder.encode(query.substring(colon + 1), Charsets.UTF_8)
        return mapper.readTree(URI(url).toURL()).path("results").map {
            DockerSearch.LookupElement("$image:" + it.path("name").asText(), DockerSearch.Kind.TAG)
        }
    }
}
