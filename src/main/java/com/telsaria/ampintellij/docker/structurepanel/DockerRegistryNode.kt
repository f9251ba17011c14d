/*
 * Tree node for one configured Docker registry. It shows the configuration's name with the icon of
 * the registry type its id resolves to, has no children, and opens DockerRegistryService's
 * registry editor when navigated.
 */
package com.telsaria.ampintellij.docker.structurepanel

import com.telsaria.ampintellij.docker.registry.DockerRegistryConfig
import com.telsaria.ampintellij.docker.registry.DockerRegistryService
import com.telsaria.ampintellij.docker.registry.DockerRegistrySupport
import com.telsaria.ampintellij.docker.util.DockerIcons
import com.telsaria.ampintellij.ui.structure.HSection
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class DockerRegistryNode(project: Project, val config: DockerRegistryConfig) : HSection<DockerRegistryConfig>(project, config) {
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return emptyList()
    }

    override fun update(presentation: PresentationData) {
        presentation.presentableText = config.name
        val registryId = config.registryId
        // A null id, or an id that DockerRegistrySupport does not resolve, leaves registry null,
        // so the generic Docker icon is used below.
        val registry = registryId?.let { DockerRegistrySupport.getById(registryId) }
        val icon = registry?.icon ?: DockerIcons.General.docker
        presentation.icon = icon
    }

    override fun canNavigate(): Boolean {
        return true
    }

    override fun navigate(requestFocus: Boolean) {
        DockerRegistryService.getInstance().editRegistry(project, config)
    }
}
