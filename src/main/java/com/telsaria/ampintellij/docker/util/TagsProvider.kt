/*
 * Lists the tags of a container image through a registry's v2 tags endpoint over HTTPS. The public
 * entry point splits a reference into registry host and image path. The private fetch then handles
 * paging and authentication. An HTTP 401 triggers one token request to the realm named in the
 * challenge, using credentials from the IDE's registry settings, and the fetch is repeated with
 * that bearer token. Pages are chained by following the Link header, and each follow-up page sends
 * the same token. Any non-OK status yields null instead of an exception.
 */
package com.telsaria.ampintellij.docker.util

import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.docker.registry.DockerRegistryManager
import com.intellij.util.io.HttpRequests
import org.apache.commons.lang3.StringUtils
import org.apache.http.client.utils.URIBuilder
import java.net.HttpURLConnection
import java.util.Base64

object TagsProvider {
    /**
     * Captures the realm URL in group 1 and the remaining comma-separated challenge parameters in
     * group 3.
     */
    private val WWW_AUTHENTICATE_REGEX = """Bearer realm="([^"]*)"(,(.*))?""".toRegex()
    private val objectMapper = ObjectMapper()

    fun getImageTagsList(imageRegistry: String): List<String>? {
        // Needs at least two slashes: "host/team/app" becomes host "host" and image "team/app",
        // and each tag t is returned as "host/team/app:t"; references with one or no slash give
        // null.
        if (imageRegistry.chars().filter {ch -> ch == '/'.code}.count() > 1) {
            return getImageTagsList(
                imageRegistry.substringBefore('/'),
                imageRegistry.substringAfter('/')
            )?.tags?.map { "$imageRegistry:$it" }
        }

        return null
    }

    /**
     * Fetches a follow-up page and, recursively, every page after it; the Link target is appended
     * to the host, so it must be a path starting with a slash.
     */
    private fun getImageTagsListNextPage(registryUrl: String, nextPageUrl: String, authToken: String? = null): List<String>? {
        return HttpRequests.request("https://$registryUrl$nextPageUrl")
            .throwStatusCodeException(false)
            .tuner { conn ->
                if (authToken != null) {
                    conn.setRequestProperty("Authorization", "Bearer $authToken")
                }
            }
            .connect { req ->
                val connection = req.connection as? HttpURLConnection ?: return@connect null
                when (connection.responseCode) {
                    HttpURLConnection.HTTP_OK -> {
                        val nextUrl = getUrlFromLinkHeader(connection)
                        val result = objectMapper.readValue(req.inputStream, ImageTagsList::class.java);
                        val tags = mutableListOf<String>()
                        tags.addAll(result.tags)
                        if (nextUrl != null) {
                            // A failing later page returns null and is skipped, so the tags
                            // gathered so far are still returned.
                            getImageTagsListNextPage(registryUrl, nextUrl, authToken)?.let { tags.addAll(it) }
                        }

                        tags
                    }

                    else -> null
                }
            }
    }

    private fun getUrlFromLinkHeader(connection: HttpURLConnection): String? {
        val link = connection.getHeaderField("Link");
        if (link == null) {
            return null;
        }

        // For a header like </v2/app/tags/list?last=x>; rel="next" this yields
        // "/v2/app/tags/list?last=x"; without angle brackets the result is null.
        return StringUtils.substringBetween(link, "<", ">")
    }

    private fun getImageTagsList(registryUrl: String, imageName: String, authToken: String? = null): ImageTagsList? {
        return HttpRequests.request("https://$registryUrl/v2/$imageName/tags/list")
            .throwStatusCodeException(false)
            .tuner { conn ->
                if (authToken != null) {
                    conn.setRequestProperty("Authorization", "Bearer $authToken")
                }
            }
            .connect { req ->
                val connection = req.connection as? HttpURLConnection ?: return@connect null
                when (connection.responseCode) {
                    HttpURLConnection.HTTP_OK -> {
                        val nextUrl = getUrlFromLinkHeader(connection)
                        // With a next link, the first page's tags are merged with all later pages,
                        // and the name comes from the first page.
                        if (nextUrl != null) {
                            val result = objectMapper.readValue(req.inputStream, ImageTagsList::class.java);
                            val tags = mutableListOf<String>()
                            tags.addAll(result.tags)
                            getImageTagsListNextPage(registryUrl, nextUrl, authToken)?.let { tags.addAll(it) }
                            ImageTagsList(result.name, tags)
                        } else {
                            objectMapper.readValue(req.inputStream, ImageTagsList::class.java);
                        }
                    }

                    // Fetch a bearer token from the realm named in WWW-Authenticate and retry once
                    HttpURLConnection.HTTP_UNAUTHORIZED -> {
                        // The token check stops further retries: the repeated call carries a
                        // token, so a second 401 returns null.
                        if (authToken == null) {
                            val wwwAuthenticate = connection.getHeaderField("WWW-Authenticate")
                                ?.let { WWW_AUTHENTICATE_REGEX.matchEntire(it) }

                            if (wwwAuthenticate != null) {
                                val authEndpoint = wwwAuthenticate.groups[1]?.value
                                // For service="reg",scope="repository:team/app:pull" this gives
                                // {service=reg, scope=repository:team/app:pull}; each piece is
                                // split at '=' and its quotes are removed.
                                val params = wwwAuthenticate.groups[3]?.value?.split(",")?.map { it.split("=") }
                                    ?.associate { it[0] to it[1].removeSurrounding("\"") }
                                    ?: emptyMap()
                                if (authEndpoint != null) {
                                    val token = getRegistryToken(registryUrl, authEndpoint, params)
                                    if (token != null) {
                                        getImageTagsList(registryUrl, imageName, token)
                                    } else null
                                } else null
                            } else null
                        } else null
                    }

                    else -> null
                }
            }
    }

    private fun getRegistryToken(registryUrl: String, authUrl: String, params: Map<String, String>): String? {
        val registries = DockerRegistryManager.getInstance().registries

        // Picks the first configured registry whose address contains the host, ignoring case.
        val registryConfig = registries.find { it.address.contains(registryUrl, ignoreCase = true) }
        val uriBuilder = URIBuilder(authUrl)
        // Credentials are sent only when the token endpoint uses https; with no matching registry,
        // the request goes out without them.
        val basicAuth = if ("https".equals(uriBuilder.scheme, ignoreCase = true)) {
            registryConfig?.let {Base64.getEncoder().encodeToString("${it.username}:${it.passwordSafe}".toByteArray())}
        } else null
        // Challenge parameters such as service and scope become query parameters of the token
        // request.
        params.forEach {
            uriBuilder.addParameter(it.key, it.value)
        }

        val token = HttpRequests.request(uriBuilder.toString())
            .throwStatusCodeException(false)
            .tuner { conn ->
                if (basicAuth != null) {
                    conn.setRequestProperty("Authorization", "Basic $basicAuth")
                }
            }
            .connect { req ->
                val connection = req.connection as? HttpURLConnection
                if (connection?.responseCode == HttpURLConnection.HTTP_OK) {
                    objectMapper.readValue(req.inputStream, RegistryAuthToken::class.java)
                } else {
                    null
                }
            }
        // Null for any non-OK reply; the caller then gives up instead of retrying.
        return token?.token
    }
}
