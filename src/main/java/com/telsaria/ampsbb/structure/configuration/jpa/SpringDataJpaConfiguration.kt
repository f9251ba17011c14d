/*
 * Adds a Spring Data JPA section to the structure view. presents decides per module whether the
 * section applies, createNode builds the section's tree node, and getInstance finds this
 * configuration among the project's registered extensions.
 */
package com.telsaria.ampsbb.structure.configuration.jpa

import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.model.dependency.hasDependency
import com.telsaria.ampsbb.structure.configuration.SpringConfiguration
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class SpringDataJpaConfiguration(
        project: Project
) : SpringConfiguration(project) {

    /**
     * The section applies only when the module declares the Spring Data JPA candidate dependency.
     */
    override fun presents(module: Module) = module.hasDependency(CandidateDependencies.Spring.dataJpa)

    override fun createNode(settings: ViewSettings, nodeScope: NodeScope): SpringDataJpaConfigurationSection {
        return SpringDataJpaConfigurationSection(project, settings, nodeScope)
    }

    companion object {
        fun getInstance(project: Project): SpringDataJpaConfiguration? {
            // Walks the extensions in order and returns the first one of this type, or null when
            // none is registered.
            return EP_NAME.getExtensions(project)
                    .asSequence()
                    .filterIsInstance<SpringDataJpaConfiguration>()
                    .firstOrNull()
        }
    }
}
