/*
 * Adapts the bulk reverse-engineering action so that it also works on tables selected in the IDE
 * database view. The selected tables supply the table names, and they make the action visible even
 * when the inherited check alone would hide it.
 */
package com.telsaria.ampjpb.db.action

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.action.creation.entity.JpaBulkReverseEngineeringAction
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.DataSourceSection
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.actionSystem.AnActionEvent

class UBulkReverseEngineeringAction : JpaBulkReverseEngineeringAction() {
    override fun isNonIdeaViewVisibleAction(event: AnActionEvent): Boolean {
        return super.isNonIdeaViewVisibleAction(event) || ReverseEngineeringActionUtils.resolveDbTables(event).isNotEmpty()
    }

    override fun getSelectedTableNames(event: AnActionEvent): Array<String> {
        return ReverseEngineeringActionUtils.resolveDbTables(event).map { it.name }.toTypedArray()
    }

    /**
     * Order of lookup: a DataSourceSection structure node, then the selected tables, then the
     * inherited custom-store search.
     */
    override fun getSelectedDataStore(event: AnActionEvent): AbstractRdbmsStore? {
        (event.getData(StructureKeys.STRUCTURE_NODE) as? NodeDescriptor<*>)?.let { nd ->
            (nd as? DataSourceSection)?.let { ds -> return ds.dataStore as? AbstractRdbmsStore }
        }

        ReverseEngineeringActionUtils.getSelectedDataStore(event)?.let { return it }

        return findCustomDataStore(event);
    }
}
