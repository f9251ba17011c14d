/*
 * Holds one segment of the endpoints tree: a key, an optional parent reached through root, its
 * children and an optional EndpointInfo.
 */
package com.telsaria.ampsbb.structure.controller

import com.telsaria.ampsbb.service.security.EndpointInfo
import com.telsaria.ampsbb.service.security.toUrlPath
import java.util.Objects
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project

class EndpointNodeItem(
    var key: String,
    var root: EndpointNodeItem? = null,
    var childs: MutableList<EndpointNodeItem> = mutableListOf(),
    var value: EndpointInfo? = null
) {

    val path: String
        get() {
            // Walks up through root and puts each parent's key in front: keys api, users, {id}
            // give api/users/{id}, with no leading slash.
            return generateSequence(this) { node -> node.root }
                .map { it.key }
                .reduce { acc, s -> "$s/$acc" }
        }

    override fun toString(): String {
        return key.toUrlPath()
    }

    override fun equals(other: Any?): Boolean {
        if (other !is EndpointNodeItem) {
            return false
        }
        // Children and parent identity are ignored, so two items with the same path and endpoint
        // are equal.
        return Objects.equals(path, other.path) && Objects.equals(value, other.value)
    }

    override fun hashCode(): Int {
        return Objects.hash(path, value)
    }
}

fun EndpointInfo.toEndpointNode(
    project: Project,
    settings: ViewSettings
): EndpointNode {
    return EndpointNode(
        project,
        EndpointNodeItem(fullUrl(), value = this),
        settings
    )
}
