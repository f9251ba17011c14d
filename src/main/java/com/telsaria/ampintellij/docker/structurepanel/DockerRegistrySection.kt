/*
 * Settings-level tree section whose children are one DockerRegistryNode per registry held by
 * DockerRegistryService, in the service's order.
 */
package com.telsaria.ampintellij.docker.structurepanel

import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.registry.DockerRegistryService
import com.telsaria.ampintellij.docker.util.DockerIcons
import com.telsaria.ampintellij.ui.structure.HStringSection
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class DockerRegistrySection(project: Project) : HStringSection(
    project, "Docker Registry Connections", DockerIcons.General.docker, presentableText = DockerBundle.message("registries.title")
) {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        // The list is rebuilt from the service on every call, so added or removed registries show
        // up with no cache to clear.
        return DockerRegistryService.getInstance().registries.map {
            DockerRegistryNode(project, it)
        }
    }

}
