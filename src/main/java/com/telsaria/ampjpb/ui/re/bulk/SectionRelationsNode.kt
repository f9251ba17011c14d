/*
 * Groups relation nodes under one section of the tree and shows only those whose table name
 * matches a filter. allChildren keeps the full list while the visible tree children are rebuilt on
 * each filter. otherNodes are searched by table name but never shown.
 */
package com.telsaria.ampjpb.ui.re.bulk

import com.telsaria.ampjpb.re.equalsByName
import com.intellij.openapi.project.Project
import com.intellij.ui.CheckedTreeNode

class SectionRelationsNode(name: String) : CheckedTreeNode(name) {
    var allChildren = listOf<RelationNode>()

    private var otherNodes = listOf<RelationNode>()

    fun setRelations(nodes: List<RelationNode>, additionalNodes: List<RelationNode> = emptyList()) {
        allChildren = nodes
        otherNodes = additionalNodes
        filterNodes(null)
    }

    fun filterNodes(filter: String?) {
        // Children are rebuilt from allChildren, so nodes hidden by the filter keep their checked
        // state.
        removeAllChildren()
        val filteredNodes = allChildren.filter {
            if (filter.isNullOrBlank()) {
                true
            } else {
                //filter.toLowerCase() содержится в tableName.toLowerCase()
                it.relation.name?.contains(filter, ignoreCase = true) ?: false
            }
        }
        filteredNodes.forEach {
            add(it)
        }
        // An empty result unchecks the section itself.
        if (filteredNodes.isEmpty()) {
            isChecked = false
        }
    }

    fun isRelationSelected(project: Project, table: String): Boolean {
        // Only checked nodes count, including those hidden by the current filter.
        return allChildren.any { it.isChecked && it.relation.equalsByName(table, project) }
    }

    fun findRelationNodeByTableName(project: Project, table: String): RelationNode? {
        return (allChildren + otherNodes).firstOrNull { it.relation.equalsByName(table, project) }
    }

    fun isNodeVisible(relationNode: RelationNode) =
        children?.any { it == relationNode } ?: false
}
