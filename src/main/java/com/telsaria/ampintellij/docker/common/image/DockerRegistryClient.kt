/*
 * Talks to a Docker registry over HTTPS to list the tags of one repository and fetch its manifests
 * and blobs. The constructor splits the image into a host and a repository name. Every request
 * goes through get, which sends it and, on a 401, asks the challenge's realm for a bearer token,
 * stores the token and retries once. The token is kept in the instance, so later requests send it
 * right away. All instances share one HTTP client and one JSON mapper.
 */
package com.telsaria.ampintellij.docker.common.image

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.charset.StandardCharsets
import java.time.Duration
import java.util.Base64

/**
 * Reads an image repository of a Docker registry through the registry's HTTP API (v2): its tags,
 * manifests and blobs. [image] is "host/name" ("ghcr.io/org/app"); a name without a host
 * ("postgres", "bitnami/redis") is on Docker Hub. A registry that asks for a token gets one from
 * the realm it names, with the credentials [authProvider] finds for the host, if any. Any failure
 * yields null.
 */
class DockerRegistryClient(
    image: String,
    private val authProvider: DockerRegistryAuthProvider? = null,
) {
    private val host: String
    private val name: String
    /**
     * Set on a 401 whose challenge yields a token, then sent with every later request of this
     * instance.
     */
    private var token: String? = null

    init {
        val first = image.substringBefore('/')
        // The first segment counts as a host only if more follows and it looks like one: it has a
        // dot or a port, or it is localhost. "localhost:5000/app" gives host "localhost:5000" and
        // name "app", while "bitnami/redis" stays on Docker Hub.
        val hasHost = image.contains('/') && (first.contains('.') || first.contains(':') || first == "localhost")
        host = if (hasHost) first else DOCKER_HUB
        val path = if (hasHost) image.substringAfter('/') else image
        // Docker Hub keeps single-word official images under library/, so "postgres" becomes
        // "library/postgres".
        name = if (!hasHost && !path.contains('/')) "library/$path" else path
    }

    /**
     * Every tag of the repository as "image:tag", following the registry's pages; null on failure.
     */
    val imageTagsList: List<String>?
        get() {
            // Docker Hub names lose the host and library/, as in "postgres:16"; names on other
            // hosts keep their host, as in "ghcr.io/org/app:1.0".
            val prefix = if (host == DOCKER_HUB) name.removePrefix("library/") else "$host/$name"
            val tags = mutableListOf<String>()
            var next: String? = "/v2/$name/tags/list"
            while (next != null) {
                // Any failed page makes the whole result null, discarding tags already gathered.
                val response = get(next, "application/json") ?: return null
                mapper.readTree(response.body()).get("tags")?.forEach { tags.add("$prefix:${it.asText()}") }
                // The next page comes from a Link header such as "</v2/x/tags/list?last=y>;
                // rel="next"". The part inside the angle brackets is requested as a path on the
                // same host. No header, or empty brackets, ends the loop.
                next = response.headers().firstValue("Link").orElse(null)
                    ?.substringAfter('<', "")?.substringBefore('>')?.takeIf { it.isNotEmpty() }
            }
            return tags
        }

    /**
     * The manifest of a tag or digest; null when the registry has none.
     */
    fun getManifests(reference: String): JsonNode? =
        get("/v2/$name/manifests/$reference", MANIFEST_TYPES)?.let { mapper.readTree(it.body()) }

    /**
     * The content of a blob, as text; null when the registry has none.
     */
    fun getBlob(digest: String): String? =
        get("/v2/$name/blobs/$digest", "*/*")?.body()?.toString(StandardCharsets.UTF_8)

    private fun get(path: String, accept: String): HttpResponse<ByteArray>? = runCatching {
        var response = send(path, accept)
        if (response.statusCode() == 401) {
            // A 401 without a usable bearer challenge, or a failed token request, gives null.
            // Otherwise the request is sent once more with the new token, and a second failure
            // also gives null.
            token = requestToken(response.headers().firstValue("WWW-Authenticate").orElse(null)) ?: return null
            response = send(path, accept)
        }
        // Only status 200 counts; any other status, or an exception thrown while sending, yields
        // null.
        response.takeIf { it.statusCode() == 200 }
    }.getOrNull()

    private fun send(path: String, accept: String): HttpResponse<ByteArray> {
        // Every request goes over HTTPS to the host and carries the token once one is held.
        val request = HttpRequest.newBuilder(URI.create("https://$host$path"))
            .timeout(TIMEOUT)
            .header("Accept", accept)
            .apply { token?.let { header("Authorization", "Bearer $it") } }
            .GET().build()
        return http.send(request, HttpResponse.BodyHandlers.ofByteArray())
    }

    /**
     * Asks the realm of a "Bearer realm=...,service=...,scope=..." challenge for a token.
     */
    private fun requestToken(challenge: String?): String? {
        if (challenge == null || !challenge.startsWith("Bearer ", ignoreCase = true)) return null
        // Drops "Bearer " and collects every key="value" pair of the challenge.
        val params = PARAM_REGEX.findAll(challenge.substring(7)).associate { it.groupValues[1] to it.groupValues[2] }
        val realm = params["realm"] ?: return null
        // All parameters except realm become the query, URL-encoded, so realm, service and scope
        // give "realm?service=…&scope=…".
        val query = params.filterKeys { it != "realm" }.entries.joinToString("&") {
            it.key + "=" + URLEncoder.encode(it.value, StandardCharsets.UTF_8)
        }
        val auth = authProvider?.findDockerRegistry(host)
        val request = HttpRequest.newBuilder(URI.create(if (query.isEmpty()) realm else "$realm?$query"))
            .timeout(TIMEOUT)
            .apply {
                // Credentials are sent as Basic auth only when both user and password are set and
                // the realm is HTTPS; otherwise the token is requested without them.
                if (auth?.username != null && auth.password != null && realm.startsWith("https:")) {
                    val basic = Base64.getEncoder().encodeToString("${auth.username}:${auth.password}".toByteArray())
                    header("Authorization", "Basic $basic")
                }
            }
            .GET().build()
        val response = http.send(request, HttpResponse.BodyHandlers.ofString())
        if (response.statusCode() != 200) return null
        val body = mapper.readTree(response.body())
        // Token servers answer with token or access_token; the first one present is used.
        return (body.get("token") ?: body.get("access_token"))?.asText()
    }

    companion object {
        private const val DOCKER_HUB = "registry-1.docker.io"
        /**
         * Accepts single-image manifests and multi-platform indexes in both OCI and Docker
         * formats, so a tag may return either kind.
         */
        private const val MANIFEST_TYPES = "application/vnd.oci.image.manifest.v1+json," +
            "application/vnd.docker.distribution.manifest.v2+json," +
            "application/vnd.oci.image.index.v1+json," +
            "application/vnd.docker.distribution.manifest.list.v2+json"
        private val PARAM_REGEX = """(\w+)="([^"]*)"""".toRegex()
        private val TIMEOUT: Duration = Duration.ofSeconds(30)
        private val mapper = ObjectMapper()
        /**
         * Shared by all instances and follows redirects; connecting and each request wait at most
         * 30 seconds.
         */
        private val http: HttpClient = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .connectTimeout(TIMEOUT)
            .build()
    }
}
