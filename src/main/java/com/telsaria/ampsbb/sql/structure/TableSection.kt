/*
 * A tree node for one table; its children are one ColumnSection per column, rebuilt on each call,
 * and it is labelled with the table name and the table icon.
 */
package com.telsaria.ampsbb.sql.structure

import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampsbb.dbeaver.schema.model.Table
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class TableSection(
    project: Project,
    val table: Table,
    val dataStore: DataStore,
) : HSection<Any>(project, table.name) {
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = table.columns.map {
        ColumnSection(project, it)
    }

    /**
     * The label and icon come from the stored table on every update.
     */
    override fun update(presentation: PresentationData) {
        this.presentation.presentableText = table.name
        this.presentation.setIcon(JpaIcons.Tree.Table)
    }
}
