/*
 * Shows one service of a compose file as a leaf in the structure tree. The node wraps the
 * service's YAML key-value, takes its label from the key's text, uses a fixed service icon and
 * never lists children.
 */
package com.telsaria.ampintellij.docker.structurepanel

import com.telsaria.ampintellij.docker.util.DockerIcons
import com.telsaria.ampintellij.ui.structure.HSection
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import org.jetbrains.yaml.psi.YAMLKeyValue

/**
 * A service of a compose file; its value is the service's key-value, its name the key.
 */
class DockerComposeServiceNode(
    project: Project,
    val composePsiFile: PsiFile,
    serviceKeyValue: YAMLKeyValue
) : HSection<YAMLKeyValue>(project, serviceKeyValue) {

    /**
     * Read from the wrapped key-value on each call, so the label follows the key's current text at
     * the next update.
     */
    val serviceName: String
        get() = value.keyText

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = emptyList()

    override fun update(presentation: PresentationData) {
        presentation.presentableText = serviceName
        presentation.setIcon(DockerIcons.General.service)
    }
}
