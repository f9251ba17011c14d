/*
 * Builds a tree section that lists the project's custom database connections, with one
 * DataSourceSection child for each data store from the project's DataSourceLoader. Children are
 * rebuilt on each getChildrenImpl call, so they follow the loader's current list.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampintellij.ui.structure.OrderSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class DbConnectionSection(project: Project) : HStringSection(
    project,
    "DB connections",
    JpaIcons.Tree.DATA_STORES,
    null,
    SettingsResourceBundle.message("DisplayName.dbConnections")
), OrderSection, DataSourceActionsPlace {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        val dataSourceLoader = DataSourceLoader.getInstance(myProject)

        // Children keep the loader's order, and an empty list gives a section with no children.
        return dataSourceLoader.customDataStores
            .asSequence()
            .mapNotNull { DataSourceSection(myProject, it as DataStore) }
            .toList()
    }

    /**
     * Fixed position value 30, reported through OrderSection.
     */
    override val order
        get() = 30
}
