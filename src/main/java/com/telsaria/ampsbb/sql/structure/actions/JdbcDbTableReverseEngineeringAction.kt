/*
 * Narrows the bulk JDBC reverse-engineering action to a single table chosen in the structure tree.
 * The action is visible only for a TableSection node, and it supplies that node's table name and
 * data store.
 */
package com.telsaria.ampsbb.sql.structure.actions

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampsbb.jdbc.re.bulk.JdbcBulkReverseEngineeringAction
import com.telsaria.ampsbb.sql.structure.TableSection
import com.intellij.openapi.actionSystem.AnActionEvent

class JdbcDbTableReverseEngineeringAction : JdbcBulkReverseEngineeringAction() {
    override fun isNonIdeaViewVisibleAction(event: AnActionEvent) = event.getData(StructureKeys.STRUCTURE_NODE) is TableSection

    /**
     * The early returns leave the whole function, so a node that is not a table yields an empty
     * array, and so does no node at all.
     */
    override fun getSelectedTableNames(event: AnActionEvent): Array<String> = event.node()?.let { tree ->
        if (tree !is TableSection) {
            return arrayOf()
        }

        return arrayOf(tree.table.name)
    } ?: arrayOf()

    override fun getSelectedDataStore(event: AnActionEvent): AbstractRdbmsStore? = event.node()?.let { tree ->
        if (tree !is TableSection) {
            return null
        }

        return tree.dataStore as? AbstractRdbmsStore
    }
}
