/*
 * Builds a leaf structure-view node for one item of a Compose YAML sequence, splitting its text
 * according to the name of the enclosing key. Volume entries split at the first colon, and entries
 * under keys in ELEMENTS_AS_MAPPING split at the first equals sign, with the first part as label
 * and the rest as location string; other items show their whole text and no location. The node
 * never has children, and its icon depends on the enclosing key.
 */
package com.telsaria.ampintellij.docker.compose.structure

import com.telsaria.ampintellij.docker.util.DockerIcons
import com.intellij.icons.AllIcons
import com.intellij.ide.structureView.StructureViewTreeElement
import javax.swing.Icon
import org.jetbrains.yaml.psi.YAMLQuotedText
import org.jetbrains.yaml.psi.YAMLSequenceItem

class SequenceItemElementStructureView(
    sequenceItem: YAMLSequenceItem,
    private val isInheritedField: Boolean = false
) : DockerComposeElementStructureView(sequenceItem) {
    private val value = sequenceItem.value
    /**
     * Computed once at construction; every label, location and icon choice below branches on it.
     */
    private val parent = DockerComposeStructureViewUtil.getParent(sequenceItem)

    /**
     * For a volume item ./data:/var/lib:ro the label is ./data; for FOO=bar under a mapping-like
     * key it is FOO.
     */
    override fun getPresentableText(): String? {
        return when {
            parent == "volumes" -> {
                getPartFromSequenceElement(delimiter = ":", part = 0)
            }

            parent in DockerComposeStructureViewUtil.ELEMENTS_AS_MAPPING -> {
                getPartFromSequenceElement(delimiter = "=", part = 0)
            }

            else -> (value as? YAMLQuotedText)?.textValue ?: value?.text
        }
    }

    override fun getLocationString(): String? {
        return when {
            // With no delimiter in the text, part 1 does not exist, so getOrNull yields null and
            // no location is shown.
            parent == "volumes" -> getPartFromSequenceElement(":", 1)
            parent in DockerComposeStructureViewUtil.ELEMENTS_AS_MAPPING -> getPartFromSequenceElement("=", 1)
            else -> null
        }
    }

    override fun getChildrenBase(): Collection<StructureViewTreeElement> {
        return ArrayList()
    }

    override fun getIcon(open: Boolean): Icon {
        return when {
            // Items naming a service show the icon the util resolves for it, or the generic
            // service icon when the value is null or nothing is found.
            parent == "depends_on" -> {
                value?.let {
                    DockerComposeStructureViewUtil.getIconForService(it.text, it.containingFile)
                } ?: DockerIcons.General.service
            }

            parent == "include" -> DockerIcons.General.dockerComposeFile
            else -> AllIcons.Nodes.Property
        }
    }

    override fun isInherited(): Boolean {
        return isInheritedField
    }

    // Splits only at the first delimiter, so the second part keeps any further delimiters.
    private fun getPartFromSequenceElement(delimiter: String, part: Int): String? {
        // Quoted items are read without their quotes, so the split never sees quote characters.
        val textValue = (value as? YAMLQuotedText)?.textValue ?: value?.text
        return textValue
            ?.split(delimiter, limit = 2)
            ?.getOrNull(part)
    }
}
