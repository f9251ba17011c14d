/*
 * Registers Spring Data MongoDB as a configuration kind. It is present in a module that has the
 * Spring Data MongoDB dependency and is rendered as a MongoConfigurationSection.
 */
package com.telsaria.ampsbb.structure.configuration.mongo

import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.model.dependency.hasDependency
import com.telsaria.ampsbb.structure.configuration.SpringConfiguration
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class MongoConfiguration(project: Project) : SpringConfiguration(project) {

    override fun presents(module: Module): Boolean =
            module.hasDependency(CandidateDependencies.Spring.dataMongoDb)

    override fun createNode(settings: ViewSettings, nodeScope: NodeScope): AbstractTreeNode<*> =
            MongoConfigurationSection(project, settings, nodeScope)

    companion object {
        // Walks the project's EP_NAME extensions lazily and returns the first MongoConfiguration,
        // or null when none is registered. The create action relies on that null to hide itself.
        fun getInstance(project: Project): MongoConfiguration? =
                EP_NAME.getExtensions(project)
                        .asSequence()
                        .filterIsInstance<MongoConfiguration>()
                        .firstOrNull()
    }

}
