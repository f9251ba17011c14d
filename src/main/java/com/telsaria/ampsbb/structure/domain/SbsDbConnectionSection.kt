/*
 * Supplies the "DB connections" tree section, whose children are one DataSourceSectionWithChildren
 * per custom data store, followed by the sections that ConfigureConnectionContributor extensions
 * provide. Children are rebuilt on each getChildrenImpl call. The loader's data stores are read
 * and then wrapped. Contributor sections are appended after them.
 */
package com.telsaria.ampsbb.structure.domain

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampintellij.ui.structure.OrderSection
import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.DataSourceActionsPlace
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

class SbsDbConnectionSection(project: Project, settings: ViewSettings) : HStringSection(
        project,
        "DB connections",
        JpaIcons.Tree.DATA_STORES,
        settings,
        SettingsResourceBundle.message("DisplayName.dbConnections")
), OrderSection, DataSourceActionsPlace {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        val dbConnectionsLoader = DataSourceLoader.getInstance(myProject)

        // Every registered contributor adds one section, built with this node's project and view
        // settings.
        val epName = ExtensionPointName<ConfigureConnectionContributor>("com.telsaria.ampsbb.configureConnectionContributor")
        val configureSections = epName.extensions.map {
            it.getConfigureSection(project, settings)
        }

        // executeSynchronously waits for the read to finish, so the full list is known before the
        // nodes are built.
        val dataSourceSections = nonBlocking { dbConnectionsLoader.customDataStores }
                .executeSynchronously()
                .map { DataSourceSectionWithChildren(myProject, it) }

        // Data source nodes come first, so contributor sections always sit at the end of the
        // children.
        return dataSourceSections + configureSections
    }


    /**
     * Constant value used through OrderSection to place this section among its sibling sections.
     */
    override val order: Int get() = 30
}
