/*
 * Represents one top-level Compose key, such as `services`, as a structure node. It shows the key
 * text and an icon chosen by that key. Its children are built by the caller and passed in
 * unchanged.
 */
package com.telsaria.ampintellij.docker.compose.structure

import com.telsaria.ampintellij.docker.util.DockerIcons
import com.intellij.icons.AllIcons
import com.intellij.ide.structureView.StructureViewTreeElement
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import javax.swing.Icon

class DockerComposeTopElementStructureView(
    private val keyValue: YAMLKeyValue,
    private val children: Collection<StructureViewTreeElement>,
    private val originalYAMLFile: YAMLFile
) : DockerComposeElementStructureView(keyValue) {
    /**
     * The children are computed once, when the node is constructed, and are not rebuilt here.
     */
    override fun getChildrenBase() = children

    override fun getPresentableText(): String {
        return keyValue.keyText
    }

    override fun getIcon(open: Boolean): Icon {
        // Unknown top-level keys fall back to the tag icon.
        return when (keyValue.keyText) {
            "volumes" -> DockerIcons.General.volume
            "networks" -> DockerIcons.General.network
            "services" -> DockerIcons.General.service
            "include" -> AllIcons.Nodes.Include
            else -> AllIcons.Nodes.Tag
        }
    }

    /**
     * An entry counts as inherited when its PSI lives in a different file from the one the view
     * was built for.
     */
    override fun isInherited(): Boolean {
        return keyValue.containingFile != originalYAMLFile
    }
}
