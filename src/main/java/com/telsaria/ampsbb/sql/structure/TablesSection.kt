/*
 * A folder node, labelled from structure.tables.name, that lists the given tables for a data
 * store.
 */
package com.telsaria.ampsbb.sql.structure

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampsbb.dbeaver.schema.model.Table
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.intellij.icons.AllIcons
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class TablesSection(
    project: Project,
    val tables: List<Table>,
    val dataStore: DataStore,
) : HStringSection(project, SQLBundle.message("structure.tables.name"), AllIcons.Nodes.Folder) {

    /**
     * Each call builds a new TableSection per table, in list order, and passes the same data store
     * to every child.
     */
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = tables.map {
        TableSection(project, it, dataStore)
    }
}
