/*
 * A structure-panel node for a compose file that lists the file's services as children. The
 * children are read from the file's PSI each time getChildrenImpl runs.
 */
package com.telsaria.ampintellij.docker.structurepanel

import com.telsaria.ampintellij.docker.util.DockerIcons
import com.telsaria.ampintellij.ui.structure.HSection
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping

/**
 * A compose file: its services (the keys of the top-level "services" mapping) are its children.
 */
class DockerComposeFileNode(
    project: Project,
    val fileLocation: String?,
    psiFile: PsiFile
) : HSection<PsiFile>(project, psiFile) {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        val yamlFile = value as? YAMLFile ?: return emptyList()
        // Only the first YAML document is read. A non-YAML file, a top level that isn't a mapping,
        // or a services value that isn't a mapping gives no children.
        val root = yamlFile.documents.firstOrNull()?.topLevelValue as? YAMLMapping ?: return emptyList()
        val services = root.getKeyValueByKey("services")?.value as? YAMLMapping ?: return emptyList()
        // One node per service entry, in file order, so services web and db give two children.
        return services.keyValues.map { DockerComposeServiceNode(myProject, value, it) }
    }

    override fun update(presentation: PresentationData) {
        presentation.presentableText = value.name
        presentation.locationString = fileLocation
        presentation.setIcon(DockerIcons.General.dockerComposeFile)
    }
}
