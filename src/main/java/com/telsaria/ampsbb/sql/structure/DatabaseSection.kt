package com.telsaria.ampsbb.sql.structure

import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampsbb.dbeaver.schema.model.Database
import com.telsaria.ampsbb.sql.util.createChildrenSections
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class DatabaseSection(
    project: Project,
    val databaseNode: Database,
    val dataStore: DataStore
) : HSection<Any>(project, databaseNode.name) {


    /**
     * One SchemaSection per named schema, in list order; an unnamed schema contributes its children
     * directly. The data store is passed down so child nodes keep their owning store.
     */
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return databaseNode.schemas.flatMap {
            if (it.name == null) it.createChildrenSections(project, dataStore) else listOf(SchemaSection(project, it, dataStore))
        }
    }

    override fun update(presentationData: PresentationData) {
        presentation.presentableText = databaseNode.name
        presentation.setIcon(JpaIcons.Tree.DATA_STORES)
    }
}
