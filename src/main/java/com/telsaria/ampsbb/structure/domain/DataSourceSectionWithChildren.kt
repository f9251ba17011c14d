/*
 * Data source section whose children come entirely from registered contributors. The contributors
 * are looked up again each time the tree asks for children.
 */
package com.telsaria.ampsbb.structure.domain

import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.DataSourceSection
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

class DataSourceSectionWithChildren(myProject: Project, dataStore: DataStore) :
        DataSourceSection(myProject, dataStore) {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        val contributors =
                ExtensionPointName<DataSourceSectionChildrenContributor>("com.telsaria.ampsbb.datasourceChildrenContributor")

        val destination = mutableListOf<AbstractTreeNode<*>>()

        // Children keep the contributors' order, and within it each contributor's own order. With
        // no contributors registered, the section is empty.
        contributors.extensions.forEach { it.getSections(project, settings, dataStore).toCollection(destination) }

        return destination
    }
}
