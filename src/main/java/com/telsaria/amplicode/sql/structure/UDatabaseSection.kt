/*
 * Tree node for a database whose children are its schema sections, recomputed on each request
 * through a smart pointer to the database element.
 */
package com.telsaria.amplicode.sql.structure

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.DataStore
import com.intellij.database.psi.DbElement
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPointerManager

internal class UDatabaseSection(project: Project, databaseNode: DbElement, private val dataStore: DataStore) :
    HStringSection(project, databaseNode.name, JpaIcons.Tree.DATA_STORES) {


    private val databaseNodeRef = SmartPointerManager.createPointer(databaseNode)

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        val databaseNode = databaseNodeRef.element ?: return emptyList()
        // The result is empty when the element no longer resolves. Stores that are not
        // AbstractRdbmsStore pass null properties, so no schema is hidden or filtered by URL.
        return getSchemaSections(databaseNode, dataStore, (dataStore as? AbstractRdbmsStore)?.dbProperties)
    }
}
