/*
 * Loads role ids once, when the object is first used, from the "roles" array of a bundled JSON
 * resource and exposes them sorted by the part before the last dot. Any lookup or parse failure
 * leaves the list empty.
 */
package com.telsaria.ampintellij.yc.utils

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.intellij.util.ReflectionUtil
import java.io.InputStreamReader
import kotlin.text.Charsets

object YCRoles {

    /**
     * The sort is stable, so ids with the same prefix keep their file order. An id with no dot
     * gets an empty key and sorts first, e.g. "viewer" before "compute.admin" (key "compute").
     */
    private val roles = loadFromFile().sortedWith(
        compareBy {
            it.substringBeforeLast('.', "")
        }
    )

    fun getRoles(): List<String> = roles

    private fun loadFromFile(): List<String> {

        val mapper = ObjectMapper(JsonFactory()).apply {
            disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        }

        // The resource is looked up through the class loader of the class two frames up the call
        // stack. If there is no such class or loader, the result is an empty list.
        val grandCaller = ReflectionUtil.getGrandCallerClass() ?: return emptyList()
        val classLoader = grandCaller.classLoader ?: return emptyList()


        val stream = classLoader.getResourceAsStream("com/telsaria/ampintellij/yc/yc-iam-roles.json") ?: return emptyList()
        return stream.use {
            // Any read or parse error becomes null, and so an empty list. Array entries without an
            // "id" field are dropped.
            runCatching {
                InputStreamReader(it, Charsets.UTF_8).use { reader ->
                    val json = mapper.readTree(reader)
                    (json?.get("roles") as? ArrayNode ?: emptyList<JsonNode>())
                        .mapNotNull { roleJson -> roleJson.get("id")?.asText() }
                }
            }.getOrNull()
        } ?: emptyList()
    }
}
