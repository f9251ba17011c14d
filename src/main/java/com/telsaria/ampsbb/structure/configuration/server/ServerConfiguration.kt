/*
 * Adds a web section to the structure view for modules where HProjectUtils.isSpringWebMvcAvailable
 * holds, and builds that section from the project, the view settings and the node scope.
 */
package com.telsaria.ampsbb.structure.configuration.server

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.structure.configuration.SpringConfiguration
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class ServerConfiguration(project: Project) : SpringConfiguration(project) {
    override fun presents(module: Module): Boolean {
        // Passing false leaves test sources out of the scope that is checked.
        return HProjectUtils.isSpringWebMvcAvailable(module.project, module.getModuleWithDependenciesAndLibrariesScope(false))
    }

    override fun createNode(settings: ViewSettings, nodeScope: NodeScope): WebConfigurationSection {
        return WebConfigurationSection(project, settings, nodeScope)
    }
}
