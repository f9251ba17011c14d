/*
 * Sorts changeset tree nodes into buckets of create and drop changes. There is one bucket for
 * tables, one for sequences and one per table name for column changes. add picks the bucket from
 * the node's ChangeModel tag name. After nodes are added, compact empties every bucket that lacks
 * either a create or a drop, so only opposing pairs remain. clear resets all buckets for a new
 * pass.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.intellij.psi.xml.XmlTag

import javax.swing.tree.DefaultMutableTreeNode

class AntagonistChangesCache  {

    val tables: ChangeItem = ChangeItem()
    val sequences: ChangeItem = ChangeItem()
    val columns: MutableMap<String, ChangeItem> = mutableMapOf();

    fun add(changeNode: DefaultMutableTreeNode) {
        // Nodes whose user object is not a ChangeModel are skipped, and tag names not listed below
        // fall through without being recorded.
        val model = changeNode.userObject as? ChangeModel ?: return
        val xmlTag = model.xmlTag
        when(model.tagName) {
            "createSequence" -> sequences.addCreateChange(changeNode)
            "dropTable" -> tables.addDropChange(changeNode)
            "createTable" -> tables.addCreateChange(changeNode)
            "addColumn" -> findOrCreateColumnChangeItem(xmlTag)?.addCreateChange(changeNode)
            "dropColumn" -> findOrCreateColumnChangeItem(xmlTag)?.addDropChange(changeNode)
            "dropSequence" -> sequences.addDropChange(changeNode)
        }
    }

    /**
     * Column changes are keyed by the tag's tableName attribute; a null tag or a missing or empty
     * name yields null, so that change is not cached.
     */
    private fun findOrCreateColumnChangeItem(xmlTag: XmlTag?): ChangeItem? {
        val tableName = xmlTag?.getAttributeValue("tableName")
        return if (tableName.isNullOrEmpty()) {
            null
        } else {
            columns.computeIfAbsent(tableName) { ChangeItem() }
        }
    }

    /**
     * Unlike the private variant, this only looks up and never adds a map entry.
     */
    fun findColumnChangeItem(xmlTag: XmlTag?): ChangeItem? {
        val tableName = xmlTag?.getAttributeValue("tableName")
        return if (tableName.isNullOrEmpty()) {
            null
        } else {
            columns[tableName]
        }
    }

    fun clear() {
        tables.clear()
        sequences.clear()
        columns.clear()
    }

    /**
     * Compacted column items stay in the map as empty items, so callers should test isEmpty rather
     * than presence.
     */
    fun compact() {
        tables.compact()
        sequences.compact()
        columns.values.forEach {it.compact()}
    }

    /**
     * Holds the create and drop nodes of one bucket; the lists accept duplicates.
     */
    class ChangeItem {

        val createChanges = mutableListOf<DefaultMutableTreeNode>()
        val dropChanges = mutableListOf<DefaultMutableTreeNode>()

        fun addCreateChange(path: DefaultMutableTreeNode) {
            createChanges.add(path)
        }

        fun addDropChange(path: DefaultMutableTreeNode) {
            dropChanges.add(path)
        }

        fun clear() {
            createChanges.clear()
            dropChanges.clear()
        }

        // keeps the item only while it has both create and drop changes
        fun compact() {
            if (createChanges.isEmpty() || dropChanges.isEmpty()) {
                clear()
            }
        }

        fun isEmpty(): Boolean {
            return createChanges.isEmpty() && dropChanges.isEmpty()
        }

        /**
         * If either list is empty after removal, the other is cleared too, so a surviving item
         * still has at least one create and one drop.
         */
        fun removeNode(selectedNode: DefaultMutableTreeNode) {
            createChanges.remove(selectedNode)
            dropChanges.remove(selectedNode)
            if (createChanges.isEmpty() || dropChanges.isEmpty()) {
                clear()
            }
        }

    }
}
