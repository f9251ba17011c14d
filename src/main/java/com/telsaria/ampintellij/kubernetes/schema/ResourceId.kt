/*
 * Identifies a resource type by group, kind and version. It splits an apiVersion-style string and
 * joins the parts back into a slash-separated name.
 */
package com.telsaria.ampintellij.kubernetes.schema

import com.fasterxml.jackson.annotation.JsonProperty

data class ResourceId(
        @JsonProperty("group") var group: String = "",
        @JsonProperty("kind") var kind: String = "",
        @JsonProperty("version") var version: String = ""
) {
    companion object {
        fun create(version: String, kind: String): ResourceId {
            val versionParts = version.split('/')
            return when {
                // "apps/v1" gives group apps and version v1, while "v1" leaves group empty. Parts
                // after a second slash are dropped.
                versionParts.size > 1 -> ResourceId(versionParts[0], kind, versionParts[1])
                else -> ResourceId(kind = kind, version = versionParts[0])
            }
        }
    }

    val groupVersion: String
        get() = when {
            // A blank group makes fullName of "v1" and Pod come out as "v1/Pod".
            !(group.isBlank()) -> "${group}/${version}"
            else -> version
        }

    fun fullName(): String {
        return "${groupVersion}/${kind}"
    }
}
