/*
 * Adapts the bulk reverse-engineering action to table nodes in a structure tree. The action is
 * visible only when the selected node is a TableSection, and it supplies that single table's name
 * and its relational data store.
 */
package com.telsaria.ampsbb.sql.structure.actions

import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampjpb.action.creation.entity.JpaBulkReverseEngineeringAction
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampsbb.sql.structure.TableSection
import com.intellij.openapi.actionSystem.AnActionEvent

class JpaDbTableReverseEngineeringAction : JpaBulkReverseEngineeringAction() {

    override fun isNonIdeaViewVisibleAction(event: AnActionEvent): Boolean {
        return event.node() is TableSection
    }

    /**
     * Gives an empty array, not null, when the selected node is not a table.
     */
    override fun getSelectedTableNames(event: AnActionEvent) = ((event.node() as? TableSection)?.let { section ->
        arrayOf(section.table.name)
    } ?: arrayOf())

    override fun getSelectedDataStore(event: AnActionEvent): AbstractRdbmsStore? {
        return (event.node() as? TableSection)?.dataStore as? AbstractRdbmsStore
    }
}
