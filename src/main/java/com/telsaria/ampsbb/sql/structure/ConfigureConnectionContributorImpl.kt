/*
 * Supplies the tree entry for DBeaver setup, building a new ConfigureDbeaverIntegrationSection on
 * each call.
 */
package com.telsaria.ampsbb.sql.structure

import com.telsaria.ampsbb.structure.domain.ConfigureConnectionContributor
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class ConfigureConnectionContributorImpl: ConfigureConnectionContributor {
    override fun getConfigureSection(
        project: Project,
        settings: ViewSettings
    ): AbstractTreeNode<*> {
       return ConfigureDbeaverIntegrationSection(project, settings)
    }
}
