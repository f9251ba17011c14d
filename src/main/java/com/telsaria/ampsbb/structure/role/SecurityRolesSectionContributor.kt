/*
 * Adds one security-roles section to the structure panel, but only if at least one module in the
 * node scope has security turned on according to the project's SecurityService. When none does,
 * getSection returns null and no section is shown.
 */
package com.telsaria.ampsbb.structure.role

import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.ampsbb.structure.StructurePanelContributorBase
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class SecurityRolesSectionContributor(override val project: Project) : StructurePanelContributorBase.SingleSectioned() {

    override fun getSection(settings: ViewSettings, nodeScope: NodeScope): ProjectViewNode<*>? {
        // any() stops at the first module that has security on. An empty module list gives false,
        // so no section is built.
        val isEnabled = nodeScope.modules.any { isSecurityEnabledInModule(it) }
        return if (!isEnabled) null else SecurityRolesSection(project, settings, nodeScope)
    }

    private fun isSecurityEnabledInModule(module: Module): Boolean {
        return project.service<SecurityService>().securityEnabled(module)
    }
}
