/*
 * Registers Liquibase as a Spring configuration kind. A module counts as using it when it has the
 * Liquibase migration dependency that byOrDefault resolves for this project. Such configurations
 * are shown as LiquibaseConfigurationSection nodes built with the given view settings and node
 * scope.
 */
package com.telsaria.ampsbb.structure.configuration.liquibase

import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.model.dependency.hasDependency
import com.telsaria.ampsbb.structure.configuration.SpringConfiguration
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class LiquibaseConfiguration(project: Project) : SpringConfiguration(project) {

    override fun presents(module: Module): Boolean =
            module.hasDependency(CandidateDependencies.DbMigration.liquibase.byOrDefault(project))

    override fun createNode(settings: ViewSettings, nodeScope: NodeScope): LiquibaseConfigurationSection =
            LiquibaseConfigurationSection(project, settings, nodeScope)
}
