/*
 * Builds the root node of the Compose structure tree from the YAML file. Its title and location
 * come from the file's own presentation.
 */
package com.telsaria.ampintellij.docker.compose.structure

import com.telsaria.ampintellij.docker.util.DockerIcons
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.structureView.impl.common.PsiTreeElementBase
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping
import javax.swing.Icon

// Root of the structure view; its children are the top-level keys of every document
class DockerComposeRootStructureViewModel(
    private val yamlFile: YAMLFile
) : PsiTreeElementBase<YAMLFile>(yamlFile) {
    override fun getPresentableText(): String? {
        return element?.presentation?.presentableText
    }

    override fun getLocationString(): String? {
        return element?.presentation?.locationString
    }

    /**
     * Every document in the file is visited, and the top-level entries of all documents are merged
     * into one flat list.
     */
    override fun getChildrenBase(): Collection<StructureViewTreeElement> {
        val fileImageElements = mutableListOf<StructureViewTreeElement>()
        yamlFile.documents.forEach { document ->
            val rootElements = (document.topLevelValue as? YAMLMapping)?.keyValues
            // Each top-level key gets its subtree built from its value and key text, marked as
            // neither inherited nor included. The original file is passed along so nodes can later
            // tell whether they come from another file.
            fileImageElements += rootElements?.map { topElement ->
                DockerComposeTopElementStructureView(
                    topElement,
                    DockerComposeStructureViewUtil.createChildrenElement(
                        topElement.value,
                        topElement.keyText,
                        null,
                        isInheritedField = false,
                        isIncludedField = false,
                        originalYAMLFile = yamlFile
                    ),
                    yamlFile
                )
            } ?: emptyList()
        }

        return fileImageElements
    }

    override fun getIcon(open: Boolean): Icon {
        return DockerIcons.General.dockerComposeFile
    }
}
