/*
 * A folder node, labelled from the SQLBundle key structure.indexes.name, that lists the given
 * indexes.
 */
package com.telsaria.ampsbb.sql.structure

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampsbb.dbeaver.schema.model.Index
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.intellij.icons.AllIcons
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class IndexesSection(project: Project, val indexes: List<Index>): HStringSection(project, SQLBundle.message("structure.indexes.name"), AllIcons.Nodes.Folder) {
    /**
     * Children are rebuilt on each call as one IndexSection per index, in list order; an empty
     * list gives an empty folder.
     */
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = indexes.map { IndexSection(project, it) }
}
