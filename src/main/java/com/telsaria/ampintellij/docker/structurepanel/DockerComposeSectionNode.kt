/*
 * The top-level group for compose files in the structure panel, labelled from the bundle and shown
 * with the compose icon.
 */
package com.telsaria.ampintellij.docker.structurepanel

import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.DockerIcons
import com.telsaria.ampintellij.ui.structure.HStringSection
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

/**
 * Grouping node for the project's compose files; children are fixed at construction, like
 * DockerfileSectionNode's.
 */
class DockerComposeSectionNode(project: Project,
                               private val childrenImpl: Collection<AbstractTreeNode<*>>)
    : HStringSection(project, DockerBundle.message("structure.dockerCompose"), DockerIcons.General.dockerComposeFile) {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        // Returns the collection given at construction every time, so the group changes only when
        // a new node is built.
        return childrenImpl
    }
}
