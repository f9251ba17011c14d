/*
 * Adapts JpaBulkReverseEngineeringAction to UTableSection nodes of the structure tree. Its three
 * overrides report visibility, the selected table name and the data store, taken from the node in
 * the event.
 */
package com.telsaria.amplicode.sql.structure.actions

import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampjpb.action.creation.entity.JpaBulkReverseEngineeringAction
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.amplicode.sql.structure.UTableSection
import com.intellij.database.psi.DbElement
import com.intellij.openapi.actionSystem.AnActionEvent

class UJpaDbTableReverseEngineeringAction : JpaBulkReverseEngineeringAction() {

    override fun isNonIdeaViewVisibleAction(event: AnActionEvent): Boolean {
        return event.node() as? UTableSection != null
    }

    /**
     * Yields at most one name, and an empty array when the node is not a table section or has no
     * table node.
     */
    override fun getSelectedTableNames(event: AnActionEvent): Array<String> {
        val section = event.node() as? UTableSection ?: return emptyArray()
        val tableNode: DbElement? = section.tableNode
        return if (tableNode == null) {
            emptyArray()
        } else {
            arrayOf(tableNode.name)
        }
    }

    /**
     * Null when the node is not a table section or its store is not an AbstractRdbmsStore.
     */
    override fun getSelectedDataStore(event: AnActionEvent): AbstractRdbmsStore? {
        val section = event.node() as? UTableSection ?: return null
        return section.dataStore as? AbstractRdbmsStore
    }
}
