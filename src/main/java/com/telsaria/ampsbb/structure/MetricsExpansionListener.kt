/*
 * Reports tree expand and collapse actions as analytics events, cutting each bulk operation down
 * to one event. Single expansions and collapses register right away. Between a bulk start and end
 * callback, collapses only remember their node, which is reported once when the bulk collapse
 * ends. Expansions in that window report just the first node. The matching end callback resets the
 * state for the next operation.
 */
package com.telsaria.ampsbb.structure

import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.register
import com.intellij.openapi.project.Project
import com.intellij.ui.treeStructure.TreeBulkExpansionEvent
import com.intellij.ui.treeStructure.TreeBulkExpansionListener
import com.intellij.util.ui.tree.TreeUtil

import javax.swing.event.TreeExpansionEvent

class MetricsExpansionListener(private val project: Project?) : TreeBulkExpansionListener {

    companion object {
        private const val COLLAPSE = "collapse"
        private const val EXPAND = "expand"
    }

    private val bulkCollapseState = BulkCollapseState()
    private val bulkExpandState = BulkExpandState()

    override fun treeBulkCollapseStarted(event: TreeBulkExpansionEvent) {
        bulkCollapseState.isCollapsing = true
    }

    override fun treeBulkCollapseEnded(event: TreeBulkExpansionEvent) {
        try {
            registerNodeEvent(bulkCollapseState.lastCollapsedNode, COLLAPSE)
        } finally {
            bulkCollapseState.complete()
        }
    }

    override fun treeCollapsed(event: TreeExpansionEvent) {
        val node = getLastUserObject(event)
        when {
            // Collapsing three nodes in one bulk pass overwrites the stored node three times, so
            // only the third node is reported at the end.
            !bulkCollapseState.isCollapsing -> registerNodeEvent(node, COLLAPSE)
            else -> bulkCollapseState.lastCollapsedNode = node
        }
    }

    override fun treeBulkExpansionStarted(event: TreeBulkExpansionEvent) {
        bulkExpandState.isExpanding = true
    }

    override fun treeBulkExpansionEnded(event: TreeBulkExpansionEvent) {
        bulkExpandState.complete()
    }

    override fun treeExpanded(event: TreeExpansionEvent) {
        val node = getLastUserObject(event)
        when {
            !bulkExpandState.isExpanding -> registerNodeEvent(node, EXPAND)
            // Inside a bulk expansion only the first expanded node is reported; later ones reach
            // the else branch and are dropped until the bulk ends.
            !bulkExpandState.isMetFirstNode -> {
                bulkExpandState.isMetFirstNode = true
                registerNodeEvent(node, EXPAND)
            }
            else -> return
        }
    }

    private fun getLastUserObject(event: TreeExpansionEvent): Any? = TreeUtil.getLastUserObject(event.path)

    private fun registerNodeEvent(node: Any?, type: String) {
        // When no user object was found, or a bulk collapse stored no node, nothing is sent.
        if (node == null) {
            return
        }

        register(
            Event(
                AmplicodeStatisticsEvents.EXPLORER__TREE_EXPANSION,
                project,
                "expansion.type" to type,
                "expansion.node.class" to node::class.qualifiedName,
            )
        )
    }
}
