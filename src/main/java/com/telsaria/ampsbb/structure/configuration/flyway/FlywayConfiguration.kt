/*
 * Decides whether a module gets the Flyway section, based on its dependency on the project's
 * Flyway migration artifact, and builds that section's node.
 */
package com.telsaria.ampsbb.structure.configuration.flyway

import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.model.dependency.hasDependency
import com.telsaria.ampsbb.structure.configuration.SpringConfiguration
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class FlywayConfiguration(project: Project) : SpringConfiguration(project) {
    /**
     * byOrDefault(project) resolves which dependency to look for in this project before the module
     * is checked.
     */
    override fun presents(module: Module): Boolean =
        module.hasDependency(CandidateDependencies.DbMigration.flyway.byOrDefault(project))

    override fun createNode(settings: ViewSettings, nodeScope: NodeScope): FlywayConfigurationSection =
        FlywayConfigurationSection(project, settings, nodeScope)
}
