/*
 * Groups method endpoints into a tree of URL path segments and wraps its top level as EndpointNode
 * items. toTree builds the nodes one depth at a time. When flattenRootNodes is set, chains of
 * single-key levels are then merged into one node with a joined key, working upward from the
 * leaves under an empty-key root.
 */
package com.telsaria.ampsbb.structure.controller

import com.telsaria.ampsbb.service.security.EndpointInfo
import com.telsaria.ampsbb.service.security.toUrlPath
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class ByPathEndpointsTreeFactory(
        private val flattenRootNodes: Boolean = true
) : EndpointsTreeFactory {
    override fun createTree(endpoints: Sequence<EndpointInfo>, project: Project, settings: ViewSettings): List<AbstractTreeNode<*>> {
        val tree = toTree(endpoints.filter(EndpointInfo::isMethod).toList())

        // Flattening edits this root's child list in place, and that list is what gets returned.
        val rootNode = EndpointNodeItem("", childs = tree.toMutableList())
        tree.forEach { it.root = rootNode }

        if (flattenRootNodes) {
            listOf(rootNode).flatten()
        }

        return rootNode.childs
                .sortedBy { it.key.toUrlPath() }
                .map { EndpointNode(project, it, settings) }
    }

    // Builds the tree level by level, one URL path segment per level
    private fun toTree(endpointInfos: List<EndpointInfo>): List<EndpointNodeItem> {
        // Example: "/users/list" becomes ["users", "list", ""]; the blank last segment is where
        // the endpoint is stored.
        var pathsWithEndpoints = endpointInfos
                .sortedBy(EndpointInfo::fullUrl)
                .map { it.prepareUrlToSplit().split("/") to it }

        var rootNodes = mutableListOf<EndpointNodeItem>()
        // Kept because rootNodes is reassigned to each deeper level.
        val resultNodes = rootNodes
        for (i in 0 until (pathsWithEndpoints.map { (paths, endpoint) -> paths.size }.maxOrNull() ?: 0)) {
            pathsWithEndpoints.filter { (paths, endpoint) -> paths.size > i }.forEach { (paths, endpointInfo) ->
                val pathItem = paths[i]
                val parentPath = if (i == 0) pathItem else paths.slice(0 until i).joinToString("/")

                val rootNode = rootNodes.find { it.path == parentPath }
                if (rootNode == null) {
                    val rootItem = EndpointNodeItem(pathItem)
                    rootNodes.add(rootItem)

                    if (paths.size == 1) {
                        rootItem.value = endpointInfo
                    }
                } else if (canAddChild(i, rootNode, paths)) {
                    // A final blank segment makes a blank-key leaf that holds the endpoint.
                    val childNode = if (paths.size == i+1) EndpointNodeItem("", root = rootNode) else EndpointNodeItem(pathItem, root = rootNode)
                    rootNode.childs.add(childNode)

                    if (paths.size == i+1) {
                        childNode.value = endpointInfo
                    }
                }
            }

            // At i = 1 the search still covers the top-level nodes; later passes search the
            // previous level's children.
            rootNodes = if (i == 0) rootNodes else rootNodes.flatMap { it.childs }.toMutableList()
        }
        return resultNodes
    }

    // Merges a node into its parent when the parent has only one distinct child key
    private fun flatten(node: EndpointNodeItem) {
        if (node.childs.isNotEmpty()) {
            node.childs.toList().forEach { flatten(it) }
        }

        // Example: if every child of the parent "users" is keyed "list", this node's key becomes
        // "users/list" and it moves to the grandparent in place of "users".
        node.root?.let { root ->
            root
                    .childs
                    .distinctBy { it.key }
                    .takeIf { it.size == 1 }
                    ?.run {
                        node.key = if (node.key.isNotBlank()) "${root.key}/${node.key}" else root.key

                        root.root?.run {
                            val grandRoot = this

                            node.root = grandRoot
                            // A merged node with no endpoint and no children is dropped instead of
                            // moved.
                            if (!(node.value == null && node.childs.isEmpty())) {
                                grandRoot.childs.add(node)
                            }
                            grandRoot.childs.remove(root)
                            root.childs.remove(node)
                            root.childs.flatten()
                        }
                    }
        }
    }

    fun List<EndpointNodeItem>.flatten(): List<EndpointNodeItem> {
        toList().forEach { flatten(it) }
        return this
    }

    private fun canAddChild(i: Int, rootNode: EndpointNodeItem, paths: List<String>): Boolean {
        // Below the top level, a segment adds a child unless a sibling already has that key; the
        // final blank segment always adds one.
        return if (i>0) {
            val none = rootNode.childs.none { it.key == paths[i] }
            none || paths.size == i + 1
        } else {
            paths.size == 1
        }
    }

    /**
     * The leading character is dropped and "/" is appended so that the split ends with a blank
     * segment.
     */
    private fun EndpointInfo.prepareUrlToSplit() = "${fullUrl().substring(1)}/"
}
