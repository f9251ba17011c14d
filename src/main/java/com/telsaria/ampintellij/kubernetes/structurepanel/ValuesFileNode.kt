/*
 * Shows one values file as a leaf node in the structure panel, using the file name as its text and
 * the Helm values icon.
 */
package com.telsaria.ampintellij.kubernetes.structurepanel

import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.ui.structure.HSection
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.NioPathUtil
import com.intellij.openapi.vfs.toNioPathOrNull
import com.intellij.psi.PsiFile
import java.nio.file.Path

class ValuesFileNode(project: Project, file: PsiFile, private val chartLocation: Path? = null) : HSection<PsiFile>(project, file) {
    /**
     * Values files have no child nodes.
     */
    override fun getChildrenImpl() = emptyList<AbstractTreeNode<*>>()

    override fun update(presentation: PresentationData) {
        // The text shows the file name only, and the directory goes in the location string. For
        // example, chart /repo/chart with file /repo/chart/env/values.yaml gives location env, and
        // a blank result leaves the location unset.
        presentation.presentableText = value.name
        // Location is the file's directory, relative to the chart when the chart location is known
        presentation.locationString = value.virtualFile?.parent?.takeIf { it.isInLocalFileSystem }?.toNioPathOrNull()
            ?.let { currentPath -> if (chartLocation != null) chartLocation.relativize(currentPath) else currentPath }
            ?.let(NioPathUtil::toCanonicalPath)?.takeIf(String::isNotBlank)
        presentation.icon = KubernetesIcons.Helm.values
    }
}
