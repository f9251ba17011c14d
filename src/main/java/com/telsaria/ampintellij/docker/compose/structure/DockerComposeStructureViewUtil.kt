/*
 * Builds the children of Docker Compose structure view nodes by merging a service's YAML element
 * with the element it extends, or with a prebuilt list of extended nodes. Entries from the
 * extended side are marked inherited, and duplicates are dropped through a shared skipKeys set.
 * createChildrenElement picks a merge strategy from the shapes of the two elements and delegates
 * to the handle helpers, which append to one result list. Base entries are always handled first so
 * that their keys are recorded before extended entries are filtered. shouldBeHandled decides
 * whether each inherited sequence item is shown, using the key that getParent reports.
 * getIconForService and getExtendService follow included or referenced compose files to find a
 * service's icon or the PSI of the service it extends.
 */
package com.telsaria.ampintellij.docker.compose.structure

import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiFile
import javax.swing.Icon
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLPsiElement
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLSequenceItem

/**
 * Stateless helpers and key sets shared by the compose structure view elements.
 */
object DockerComposeStructureViewUtil {

    const val SERVICES = "services"
    const val VOLUMES = "volumes"
    const val NETWORKS = "networks"
    const val INCLUDE = "include"
    const val IMAGE = "image"
    const val HEALTHCHECK = "healthcheck"
    const val TEST = "test"
    const val EXTENDS = "extends"
    const val ENVIRONMENT = "environment"
    const val DEPENDS_ON = "depends_on"


    // The keys and their values listed in this collection should be displayed as mappings when creating arrays.
    val ELEMENTS_AS_MAPPING = setOf(
        "annotations",
        "args",
        "labels",
        "extra_hosts",
        "update_config",
        "rollback_config",
        "restart_policy",
        "limits",
        "environment",
        "healthcheck",
        "options",
        "sysctls",
        "storage_opt",
        "ulimits"
    )

    // The keys and their values listed in this collection should be displayed as sequences when creating arrays.
    val ELEMENTS_AS_SEQUENCE = setOf(
        "cap_add",
        "cap_drop",
        "configs",
        "constraints",
        "preferences",
        "generic_resources",
        "device_cgroup_rules",
        "expose",
        "external_links",
        "ports",
        "secrets",
        "security_opt"
    )

    // When service is extended, we need to ignore these fields if they refer to another service
    val EXTENDS_IGNORE_KEYS = setOf("network_mode", "ipc", "pid")
    // When service is extended with inherited properties,
    // there is no need to display certain elements that are presented as sequences in the base file directly.
    val EXTENDS_SEQUENCE_PARENT_IGNORE_KEYS = setOf("depends_on", "configs", "secrets", "links")

    /**
     * Text attributes taken from the platform's unused-element style.
     */
    val INHERITED_COLOR: TextAttributesKey = CodeInsightColors.NOT_USED_ELEMENT_ATTRIBUTES

    /**
     * User-data key for storing a list of structure elements that were already built.
     */
    val EXTENDED_NODES_KEY: Key<List<StructureViewTreeElement>> = Key.create("com.telsaria.amplicode.dockercompose.EXTENDED_SERVICE_KEY")

    /**
     * Returns the child nodes for element, the base, merged with either extendedElement or
     * extendedCollection; when extendedCollection is non-null, extendedElement is ignored.
     * isInheritedField and isIncludedField are passed on to the created nodes so they can be
     * rendered differently.
     */
    fun createChildrenElement(
        element: YAMLPsiElement?,
        section: String? = null,
        extendedElement: YAMLPsiElement? = null,
        isInheritedField: Boolean = false,
        isIncludedField: Boolean = false,
        originalYAMLFile: YAMLFile,
        extendedCollection: List<StructureViewTreeElement>? = null
    ): List<StructureViewTreeElement> {
        val result = mutableListOf<StructureViewTreeElement>()

        // Holds keys or variable names already present on the base side. It is filled while base
        // entries are added, and the extended helpers then use it to leave out those entries.
        val skipKeys = mutableSetOf<String>()

        if (extendedCollection == null) {
            when {
                // For example, a base environment list with DEBUG=1 and an extended mapping with
                // DEBUG and PORT: the base items record DEBUG, so only PORT is added from the
                // extended side.
                element is YAMLSequence && extendedElement is YAMLMapping -> {
                    handleBaseElementAsSequence(element, result, skipKeys, isInheritedField)
                    handleExtendedElementAsMapping(extendedElement, result, skipKeys, section, isIncludedField, originalYAMLFile)
                }
                element is YAMLMapping && extendedElement is YAMLSequence -> {
                    element.keyValues.forEach {
                        // This is a substring test, so a base key A is treated as present when an
                        // extended item such as A=1 contains it. The base entry is still added
                        // either way.
                        if (extendedElement.items.any { item -> item.value?.text?.contains(it.keyText) == true }) skipKeys.add(it.keyText)
                        result.add(
                            KeyValueElementStructureView(
                                keyValue = it,
                                section = section,
                                extendedElement = null,
                                isInheritedField = isInheritedField,
                                isIncludedField = isIncludedField,
                                originalYAMLFile = originalYAMLFile
                            )
                        )
                    }
                    handleExtendedElementAsSequence(extendedElement, result, skipKeys, isIncludedField, originalYAMLFile)
                }
                // When element is not a mapping, extendedElement is both the base and the extended
                // mapping. Every key then finds itself and lands in skipKeys, so the trailing
                // handleExtendedElementAsMapping adds nothing.
                element is YAMLMapping || extendedElement is YAMLMapping -> {
                    (element as? YAMLMapping ?: extendedElement as YAMLMapping).let { baseElement ->
                        val extendedMapping = extendedElement as? YAMLMapping
                        baseElement.keyValues.forEach {
                            // A matching extended entry is attached to the base node, and its key
                            // is recorded so the extended copy is not added a second time.
                            val extendedKeyValue = extendedMapping?.getKeyValueByKey(it.keyText)
                            if (extendedKeyValue != null) {
                                skipKeys.add(it.keyText)
                            }
                            // Do not add inherited fields whose value refers to another service (service:...) to the structure view
                            if (isInheritedField && EXTENDS_IGNORE_KEYS.contains(it.keyText) &&
                                it.valueText.contains("service:")) {
                                return@forEach
                            }
                            result.add(
                                KeyValueElementStructureView(
                                    keyValue = it,
                                    section = section,
                                    extendedElement = extendedKeyValue,
                                    isInheritedField = isInheritedField,
                                    isIncludedField = isIncludedField,
                                    originalYAMLFile = originalYAMLFile
                                )
                            )
                        }
                        extendedMapping?.let {
                            handleExtendedElementAsMapping(it, result, skipKeys, section, isIncludedField, originalYAMLFile)
                        }
                    }
                }
                // When element is not a sequence, the extended sequence is used as the base and
                // extendedSequence stays null. Inherited sequences go through the filtering path
                // with a fresh empty set, so skipKeys is not consulted for them.
                element is YAMLSequence || extendedElement is YAMLSequence -> {
                    (element as? YAMLSequence ?: extendedElement as YAMLSequence).let {
                        val extendedSequence = if (element is YAMLSequence) extendedElement as? YAMLSequence else null
                        if (isInheritedField) {
                            handleExtendedElementAsSequence(it, result, mutableSetOf(), isIncludedField, originalYAMLFile)
                        } else {
                            handleBaseElementAsSequence(it, result, skipKeys, false)
                        }
                        if (extendedSequence != null) {
                            // Runs after the base items so that environment names recorded by
                            // handleBaseElementAsSequence suppress matching extended items.
                            handleExtendedElementAsSequence(extendedSequence, result, skipKeys, isIncludedField, originalYAMLFile)
                        }
                    }
                }
            }
        } else {
            when {
                element is YAMLSequence -> {
                    handleBaseElementAsSequence(element, result, skipKeys, isInheritedField)
                }

                element is YAMLMapping -> {
                    element.keyValues.forEach {
                        // Prebuilt nodes are matched to base keys by exact equality of their
                        // presentable text.
                        val extendedKeyValue = extendedCollection.firstOrNull { ext ->
                            ext.presentation.presentableText == it.keyText
                        }
                        if(extendedKeyValue != null) {
                            skipKeys.add(it.keyText)
                        }
                        // Do not add inherited fields whose value refers to another service (service:...) to the structure view
                        if (isInheritedField && EXTENDS_IGNORE_KEYS.contains(it.keyText) &&
                            it.valueText.contains("service:")) {
                            return@forEach
                        }
                        result.add(
                            KeyValueElementStructureView(
                                keyValue = it,
                                section = section,
                                extendedElement = null,
                                isInheritedField = isInheritedField,
                                isIncludedField = isIncludedField,
                                originalYAMLFile = originalYAMLFile,
                                extendedStructure = extendedKeyValue
                            )
                        )
                    }
                }
            }
            // Prebuilt nodes are appended after the base entries, minus those whose text is in
            // skipKeys. If element is neither a sequence nor a mapping, for example null, every
            // prebuilt node is returned unchanged.
            extendedCollection.filterNot {
                skipKeys.contains(it.presentation.presentableText) }.forEach {
                result.add(it)
            }
        }

        return result
    }

    /**
     * Adds every item of the base sequence. For items under environment, it records the variable
     * name before the first "=", so DEBUG=1 records DEBUG, and an item without "=" records its
     * whole text.
     */
    fun handleBaseElementAsSequence(
        element: YAMLSequence,
        result: MutableList<StructureViewTreeElement>,
        skipKeys: MutableSet<String>,
        isInheritedField: Boolean = false
    ) {
        element.items.forEach {
            if (getParent(it) == "environment") {
                val envVal = it.value?.text?.split("=")?.firstOrNull()
                envVal?.let { item -> skipKeys.add(item) }
            }
            result.add(
                SequenceItemElementStructureView(
                    sequenceItem = it,
                    isInheritedField = isInheritedField
                )
            )
        }
    }

    /**
     * Adds the extended mapping's entries, always marked inherited. It leaves out keys in
     * skipKeys, keys in EXTENDS_SEQUENCE_PARENT_IGNORE_KEYS and keys in ELEMENTS_AS_SEQUENCE, so
     * an extended ports or depends_on entry never appears here.
     */
    fun handleExtendedElementAsMapping(
        element: YAMLMapping,
        result: MutableList<StructureViewTreeElement>,
        skipKeys: MutableSet<String>,
        section: String? = null,
        isIncludedField: Boolean = false,
        originalYAMLFile: YAMLFile
    ) {
        result.addAll(
            element.keyValues.filter {
                !skipKeys.contains(it.keyText) &&
                        !EXTENDS_SEQUENCE_PARENT_IGNORE_KEYS.contains(it.keyText) &&
                        !ELEMENTS_AS_SEQUENCE.contains(it.keyText)
            }.map {
                KeyValueElementStructureView(
                    keyValue = it,
                    section = section,
                    isInheritedField = true,
                    isIncludedField = isIncludedField,
                    originalYAMLFile = originalYAMLFile
                )
            }
        )
    }

    /**
     * Adds each extended item that passes shouldBeHandled, always marked inherited.
     */
    fun handleExtendedElementAsSequence(
        element: YAMLSequence,
        result: MutableList<StructureViewTreeElement>,
        skipKeys: MutableSet<String>,
        isIncludedField: Boolean,
        originalYAMLFile: YAMLFile
    ) {
        element.items.filter {
            shouldBeHandled(it, skipKeys, isIncludedField, originalYAMLFile)
        }.forEach {
            result.add(
                SequenceItemElementStructureView(
                    sequenceItem = it,
                    isInheritedField = true
                )
            )
        }
    }

    /**
     * Checks run in order and the first one that decides wins. For included fields, only
     * mapping-style parents are filtered, against skipKeys, and every other item is kept.
     * Otherwise volumes, mapping-style parents, networks and the ignore set are checked in turn,
     * and anything left is kept.
     */
    fun shouldBeHandled(
        sequenceItem: YAMLSequenceItem,
        skipKeys: Set<String>,
        isIncludedField: Boolean,
        originalYAMLFile: YAMLFile
    ): Boolean {
        val parent = getParent(sequenceItem)

        if (isIncludedField) {
            if (ELEMENTS_AS_MAPPING.contains(parent)) {
                if (skipKeys.any { sequenceItem.value?.text?.contains(it) == true }) {
                    return false
                }
            } else if (ELEMENTS_AS_SEQUENCE.contains(parent)) {
               return true
            }
            return true
        }
        if (parent == "volumes") {
            // Only relative and absolute host paths are shown
            val text = sequenceItem.value?.text
            // For example, ./data:/data and /srv:/srv are kept, while dbdata:/var/lib/db is
            // dropped. An item with no value text is kept.
            if (text != null && !text.startsWith(".") && !text.startsWith("/")) {
                return false
            }
        }
        if (ELEMENTS_AS_MAPPING.contains(parent)) {
            // Substring test, so a recorded name DEBUG drops an extended item such as DEBUG=1.
            if (skipKeys.any { sequenceItem.value?.text?.contains(it) == true }) {
                return false
            }
        }

        if (parent == "networks") {
            // Items naming a network returned by getNetworkNames of the original file are dropped.
            if (originalYAMLFile.asComposeFile().getNetworkNames().contains(sequenceItem.value?.text)) {
                return false
            }
        }

        if (EXTENDS_SEQUENCE_PARENT_IGNORE_KEYS.contains(parent)) {
            return false
        }

        if (ELEMENTS_AS_SEQUENCE.contains(parent)) {
            return true
        }

        return true
    }

    /**
     * The item's context is its sequence, and that sequence's context is the key/value holding it,
     * so for ports: - "80:80" the result is ports. The result is null when the sequence is not the
     * direct value of a key.
     */
    fun getParent(sequenceItem: YAMLSequenceItem): String? {
        val context = sequenceItem.context?.context
        return (context as? YAMLKeyValue)?.keyText
    }

    /**
     * searched holds the files already visited on this lookup. A file reached twice returns null
     * the second time, so cyclic includes end the recursion.
     */
    fun getIconForService(serviceName: String, psiFile: PsiFile, searched: MutableSet<PsiFile> = mutableSetOf()): Icon? {
        if (!searched.add(psiFile)) return null
        psiFile.asComposeFile()?.let { compose ->
            compose.allServices[serviceName]?.let { serviceModel ->
                val serviceDescriptor = if (serviceModel.extends != null && serviceModel.extends?.service != null) {
                    // For a service that extends another, the icon comes from the resolved
                    // extended service. If resolution yields null or no icon, the search moves on
                    // to included files.
                    serviceModel.extends?.resolveService()
                } else {
                    ComposeServiceDescriptor(
                        name = serviceName,
                        composeService = serviceModel,
                        composeFile = compose
                    )
                }
                serviceDescriptor?.imageSupport?.info?.icon?.let {
                    return it
                }
            }
            // When the service is not found or has no icon here, included compose files are
            // searched recursively in order, each file once, and the first icon found wins.
            compose.getIncludesAsComposeFiles().forEach {
                getIconForService(serviceName, it.psiFile, searched)?.let { icon ->
                    return icon
                }
            }
        }

        return null
    }

    /**
     * Reads the mapping form of extends with service and optional file keys. When no service key
     * is found, the result is null.
     */
    fun getExtendService(extendsKeyValue: YAMLKeyValue, yamlFile: YAMLFile): YAMLKeyValue? {
        if (extendsKeyValue.children.isEmpty()) {
            return null
        }
        // children[0] is taken as the value node of the extends key, whose key/value children are
        // service and file.
        val extendsElements = extendsKeyValue.children[0].children.filterIsInstance<YAMLKeyValue>()
        val serviceName = extendsElements.firstOrNull { it.key?.text == "service" }?.value?.text
        val fileName = extendsElements.firstOrNull { it.key?.text == "file" }?.value?.text

        // With a file key, the path is resolved through yamlFile's compose model. When there is no
        // file key, or the path does not resolve, the elvis falls back to the compose file
        // containing the extends key.
        val compose = fileName?.let {
            val composePsi = yamlFile.asComposeFile()
            composePsi.getSubComposeFileByPath(it)
        } ?: extendsKeyValue.containingFile.asComposeFile()!!

        // Returns the key/value of the named service in the chosen compose file, or null when it
        // is not declared there.
        return serviceName?.let {
            compose.findServicePsi(serviceName)?.psiKeyValue
        }
    }
}
