/*
 * Shows a tree section titled Spring Data MongoDB, with the MongoDB icon. It lists configuration
 * property nodes for the spring.data.mongodb prefix within its node scope.
 */
package com.telsaria.ampsbb.structure.configuration.mongo

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampsbb.structure.NavigatorSectionBase
import com.telsaria.ampsbb.structure.configuration.ConfigurationPropertiesNode
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class MongoConfigurationSection(
    project: Project,
    viewSettings: ViewSettings,
    override val nodeScope: NodeScope
) : NavigatorSectionBase(project, "Spring Data MongoDB", JpaIcons.MongoDb.MongoDb, viewSettings) {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return ConfigurationPropertiesNode.createForPrefix(project, nodeScope, "spring.data.mongodb", settings)
    }
}
