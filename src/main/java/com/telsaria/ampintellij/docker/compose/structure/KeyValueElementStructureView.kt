/*
 * Builds one Docker Compose structure-view node from a YAML key-value pair, choosing its label,
 * location string, icon and child nodes by the section it sits in and the kind of value it holds.
 * Service nodes show their image, following `extends` chains when the service has no image of its
 * own, and a healthcheck node shows its test. Children come from
 * DockerComposeStructureViewUtil.createChildrenElement, which also gets inherited children when
 * this node mirrors an extended structure or is flagged inherited or included. The inherited and
 * included flags pass unchanged to every child it creates.
 */
package com.telsaria.ampintellij.docker.compose.structure

import com.telsaria.ampintellij.docker.util.DockerIcons
import com.intellij.icons.AllIcons
import com.intellij.ide.structureView.StructureViewTreeElement
import javax.swing.Icon
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLPsiElement
import org.jetbrains.yaml.psi.YAMLQuotedText
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLValue

class KeyValueElementStructureView(
    private val keyValue: YAMLKeyValue,
    private val section: String? = null,
    private val extendedElement: YAMLKeyValue? = null,
    private val isInheritedField: Boolean = false,
    private val isIncludedField: Boolean = false,
    private val originalYAMLFile: YAMLFile,
    private val extendedStructure: StructureViewTreeElement? = null
) : DockerComposeElementStructureView(keyValue) {
    /**
     * Can be null for a key with no value; getChildrenBase treats that as having no children.
     */
    private val value = keyValue.value
    /**
     * The cast throws if the key is not inside a YAMLFile; `extends` targets are resolved against
     * this file.
     */
    private val yamlFile = keyValue.containingFile as YAMLFile

    override fun getPresentableText(): String {
        return keyValue.keyText
    }

    /**
     * Returns this node's own image if set, otherwise resolves the `extends` target and takes its
     * image, recursing into that target's own `extends`. For example, web extends base and base
     * extends core with image nginx: neither web nor base has an image, so core yields nginx.
     * Returns null as soon as a link is missing or cannot be resolved.
     */
    private fun getImageNameForExtends(serviceMapping: YAMLMapping): String? {
        val imageFromCurrentService = getPropertyValue("image")
        if (imageFromCurrentService != null) {
            return imageFromCurrentService
        }

        val keyValueByKey = serviceMapping.getKeyValueByKey("extends") ?: return null
        val extendService = DockerComposeStructureViewUtil.getExtendService(keyValueByKey, yamlFile) ?: return null
        // Assumes the resolved service's first child is its mapping; any other shape makes the
        // cast throw.
        val mapping = extendService.children[0] as YAMLMapping
        return mapping.getKeyValueByKey("image")?.valueText
            ?: getImageNameForExtends(mapping)
    }

    override fun getLocationString(): String? {
        val textValue = when {
            // Quoted scalars show their unquoted text and other scalars their raw text; a service
            // mapping shows its image and a healthcheck shows its test command.
            value is YAMLScalar -> (value as? YAMLQuotedText)?.textValue ?: value.text
            section == "services" -> if (hasExtends()) getImageNameForExtends(value as YAMLMapping) else getPropertyValue("image")
            keyValue.keyText == "healthcheck" -> getPropertyValue("test")
            else -> null
        }

        return textValue
    }

    // Collects the children inherited through the chain of `extends` services.
    fun build(baseMapping: YAMLMapping): Collection<StructureViewTreeElement> {
        // An empty list is returned when there is no `extends` key or its target cannot be
        // resolved.
        val keyValueByKey = baseMapping.getKeyValueByKey("extends") ?: return ArrayList()
        val extendService = DockerComposeStructureViewUtil.getExtendService(keyValueByKey, yamlFile) ?: return ArrayList()
        val service = extendService.children[0] as YAMLMapping

        // If the target extends yet another service, that chain is built first and passed as
        // extendedCollection for the base mapping; otherwise the base mapping is merged directly
        // with the target's mapping.
        return service.getKeyValueByKey("extends")?.let { build(service) }?.let {
            DockerComposeStructureViewUtil.createChildrenElement(
                baseMapping,
                originalYAMLFile = originalYAMLFile,
                isInheritedField = isInheritedField,
                isIncludedField = isIncludedField,
                extendedCollection = it.toMutableList()
            )
        }
            ?: DockerComposeStructureViewUtil.createChildrenElement(
                element = baseMapping,
                extendedElement = service,
                isInheritedField = isInheritedField,
                isIncludedField = isIncludedField,
                originalYAMLFile = originalYAMLFile
            )
    }

    override fun getChildrenBase(): Collection<StructureViewTreeElement> {
        return when {
            // Mirroring another node: its children are computed and passed in as
            // extendedCollection. The cast throws if extendedStructure is some other element type.
            extendedStructure != null -> {
                DockerComposeStructureViewUtil.createChildrenElement(
                    element = value as YAMLPsiElement?,
                    isInheritedField = isInheritedField,
                    isIncludedField = isIncludedField,
                    originalYAMLFile = originalYAMLFile,
                    extendedCollection = (extendedStructure as KeyValueElementStructureView).children.toMutableList()
                )
            }

            // This check must come before the inherited branches, which treat the value as a
            // mapping.
            value == null || value is YAMLScalar -> ArrayList()
            (isInheritedField || isIncludedField) && section == "services" && hasExtends() -> build(keyValue.value as YAMLMapping)
            (isInheritedField || isIncludedField) && extendedElement != null -> DockerComposeStructureViewUtil.createChildrenElement(
                element = value,
                extendedElement = extendedElement.value,
                isInheritedField = isInheritedField,
                isIncludedField = isIncludedField,
                originalYAMLFile = originalYAMLFile
            )

            else -> DockerComposeStructureViewUtil.createChildrenElement(
                element = value,
                isInheritedField = isInheritedField,
                isIncludedField = isIncludedField,
                originalYAMLFile = originalYAMLFile
            )
        }
    }

    /**
     * The section decides the icon; outside known sections, scalars get the property icon and
     * everything else the tag icon.
     */
    override fun getIcon(open: Boolean): Icon {
        return when (section) {
            "services" -> getIconForService()
            "volumes" -> DockerIcons.General.volume
            "networks" -> DockerIcons.General.network
            "include" -> AllIcons.Nodes.Include
            else -> if (value is YAMLScalar) AllIcons.Nodes.Property else AllIcons.Nodes.Tag
        }
    }

    override fun isInherited(): Boolean {
        return isInheritedField || isIncludedField
    }

    /**
     * Falls back to the generic service icon when the util finds none for this key in its file.
     */
    private fun getIconForService(): Icon {
        val keyText = keyValue.keyText
        val containingFile = keyValue.containingFile
        return DockerComposeStructureViewUtil.getIconForService(keyText, containingFile)
            ?: DockerIcons.General.service
    }

    /**
     * Returns the raw text of the named child value, quotes included, or null when the value is
     * not a mapping, the key is absent or it has no value.
     */
    private fun getPropertyValue(propertyName: String): String? {
        if (value is YAMLMapping) {
            val imageKeyValue = value.getKeyValueByKey(propertyName)
            if (imageKeyValue != null) {
                return imageKeyValue.value?.text
            }
        }
        return null
    }

    /**
     * True only when the mapping has an `extends` key that carries a value.
     */
    private fun hasExtends(): Boolean {
        return getPropertyValue("extends") != null
    }

}
