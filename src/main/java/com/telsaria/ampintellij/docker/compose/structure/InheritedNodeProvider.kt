/*
 * Adds the "Inherited" filter to a Docker Compose structure view, which shows nodes that come from
 * included compose files or from a service's `extends` target. provideNodes picks a branch by the
 * kind of tree node. At the root it adds top-level sections from includes that the file lacks. A
 * section present in the file gets that section's children from includes. A service gets the
 * inherited children it does not override and stores the full inherited list on its YAML key as
 * user data; deeper keys find that list and return matching nested children, so the service branch
 * must run first. includeChain holds the files on the current include recursion path.
 */
package com.telsaria.ampintellij.docker.compose.structure

import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.compose.psi.ComposePatterns
import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.compose.structure.DockerComposeStructureViewUtil.ELEMENTS_AS_MAPPING
import com.telsaria.ampintellij.docker.compose.structure.DockerComposeStructureViewUtil.ELEMENTS_AS_SEQUENCE
import com.telsaria.ampintellij.docker.compose.structure.DockerComposeStructureViewUtil.EXTENDED_NODES_KEY
import com.telsaria.ampintellij.docker.compose.structure.DockerComposeStructureViewUtil.EXTENDS_IGNORE_KEYS
import com.telsaria.ampintellij.docker.compose.structure.DockerComposeStructureViewUtil.EXTENDS_SEQUENCE_PARENT_IGNORE_KEYS
import com.telsaria.ampintellij.docker.compose.structure.DockerComposeStructureViewUtil.createChildrenElement
import com.telsaria.ampintellij.docker.compose.structure.DockerComposeStructureViewUtil.getExtendService
import com.intellij.icons.AllIcons
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.util.ActionShortcutProvider
import com.intellij.ide.util.FileStructureNodeProvider
import com.intellij.ide.util.treeView.smartTree.ActionPresentation
import com.intellij.ide.util.treeView.smartTree.ActionPresentationData
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.actionSystem.Shortcut
import com.intellij.util.IncorrectOperationException
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLPsiElement
import java.util.LinkedList

class InheritedNodeProvider(private val yamlFile: YAMLFile) :
    FileStructureNodeProvider<StructureViewTreeElement>, ActionShortcutProvider {

    companion object {
        const val TITLE = "Inherited"
        const val NAME = "YAML_DOCKER_COMPOSE_INHERITED_NODE"
    }

    /**
     * Holds only the files on the current recursion path, since each collector removes its file in
     * finally; a file reached by two separate include paths is visited from each, while a file
     * that includes itself, directly or through another file, is cut off.
     */
    private val includeChain = mutableSetOf<Any>()

    override fun getPresentation(): ActionPresentation {
        return ActionPresentationData(TITLE, null, AllIcons.General.InheritedMethod)
    }

    override fun getName(): String = NAME

    override fun provideNodes(node: TreeElement): Collection<StructureViewTreeElement> {
        // skipKeys holds the labels of sections already shown at the root, so those are not
        // repeated; keying the map by section name merges one section from several includes, e.g.
        // `volumes` in two included files gives one `volumes` node holding the children of both.
        if (node is DockerComposeRootStructureViewModel) {
            val processing = mutableMapOf<String, StructureViewTreeElement>()
            val skipKeys = node.children.map { it.presentation.presentableText }
            collectUniqueTopLevelElements(yamlFile.asComposeFile(), skipKeys, processing)
            return processing.values
        } else if (node is DockerComposeTopElementStructureView && !node.isInherited()) {
            val processing = mutableListOf<StructureViewTreeElement>()
            collectChildrenOfTopLevelElementWhichAlreadyInFile(
                yamlFile.asComposeFile(),
                processing,
                node.presentableText
            )
            return processing
        } else if (node.isThisNodeService()) {
            val processing = mutableListOf<StructureViewTreeElement>()
            val elementKey = (node as KeyValueElementStructureView).key as YAMLKeyValue

            // Clears the list stored by an earlier pass; if `extends` is now gone or cannot be
            // resolved, the early returns below leave it null, so nested keys find no inherited
            // data.
            if (elementKey.getUserData(EXTENDED_NODES_KEY) != null) {
                elementKey.putUserData(EXTENDED_NODES_KEY, null)
            }

            (elementKey.value as? YAMLMapping)?.let { root ->
                val extends = root.getKeyValueByKey("extends") ?: return processing
                // Returns empty when the service has no `extends` key or getExtendService resolves
                // no target.
                val extendService = getExtendService(extends, yamlFile) ?: return processing
                // Wraps the target service in a view flagged as inherited, so the children it
                // builds are marked as inherited.
                val forExtendedNodes = KeyValueElementStructureView(
                    extendService,
                    "services",
                    null,
                    isInheritedField = true,
                    originalYAMLFile = yamlFile
                )

                val originalNodes = forExtendedNodes.children.toMutableList()

                // The whole list is stored before filtering because the nested branch also needs
                // children of keys the service overrides, e.g. the service sets `environment`
                // itself but the target adds more entries to it.
                elementKey.putUserData(EXTENDED_NODES_KEY, originalNodes)
                val skipKeys = root.keyValues.map { kv -> kv.keyText }
                // keep only the inherited nodes that the service does not override itself
                val notOverridingNodes = originalNodes.filterNot { node ->
                    val nodeText = node.presentation.presentableText
                    // A node is dropped when the service has the same key or the key is in
                    // EXTENDS_SEQUENCE_PARENT_IGNORE_KEYS; keys in EXTENDS_IGNORE_KEYS are dropped
                    // only when their location string contains "service:". Example: a service with
                    // `image` and `extends` loses the inherited `image` but keeps an inherited
                    // `ports`.
                    when {
                        skipKeys.contains(nodeText) ||
                                EXTENDS_SEQUENCE_PARENT_IGNORE_KEYS.contains(nodeText) -> true
                        EXTENDS_IGNORE_KEYS.contains(nodeText) && node.presentation.locationString
                            ?.contains("service:") == true -> true
                        else -> false
                    }
                }

                processing.addAll(notOverridingNodes)

            }

            return processing
        } else if (node is KeyValueElementStructureView && !node.isInherited()) {
            val processing = mutableListOf<StructureViewTreeElement>()
            // parentName is the dotted path from the nearest ancestor holding a stored list down
            // to this key, e.g. `web.environment`; extendedNodes is that list, or null when no
            // ancestor has one.
            val (parentName, extendedNodes) = getPathAndParentWithExtendsData(node.key as YAMLPsiElement)
            if (extendedNodes?.isNotEmpty() == true) {
                val key = node.presentation.presentableText
                if (ELEMENTS_AS_MAPPING.contains(key) || ELEMENTS_AS_SEQUENCE.contains(key)) {
                    // For mapping keys, children the node already shows are skipped by label; for
                    // sequence keys the list stays empty, so every inherited item is added.
                    val skipKeys = node.children.map { it.presentation.presentableText }
                        .takeIf { ELEMENTS_AS_MAPPING.contains(key) } ?: listOf()
                    // The label must equal the key or appear as a substring of the path.
                    val element = extendedNodes.firstOrNull { it.presentation.presentableText == key || it.presentation.presentableText?.let { text -> parentName?.contains(text) } == true }
                    element?.let {
                        // findElementByKey then searches that stored node for the key itself.
                        findElementByKey(element, key!!)?.let {
                            val elementsToProcess = it.children.filterNot { skipKeys.contains(it.presentation.presentableText) ||
                                            EXTENDS_SEQUENCE_PARENT_IGNORE_KEYS.contains(it.presentation.presentableText) }
                            processing.addAll(elementsToProcess.filterIsInstance<StructureViewTreeElement>())
                        }
                    }
                }
            }
            return processing
        }
        return mutableListOf()
    }

    override fun getCheckBoxText(): String = TITLE

    /**
     * Throws so that the shortcut is taken from the action id below.
     */
    override fun getShortcut(): Array<Shortcut> {
        throw IncorrectOperationException("see getActionIdForShortcut()")
    }

    /**
     * The filter uses the shortcut of the file structure popup action.
     */
    override fun getActionIdForShortcut() = IdeActions.ACTION_FILE_STRUCTURE_POPUP

    private fun collectUniqueTopLevelElements(
        composeFile: ComposeFile,
        skipKeys: List<String?>,
        processing: MutableMap<String, StructureViewTreeElement>
    ) {
        // Returns at once if this file is already on the current include path.
        if (!includeChain.add(composeFile.psiFile)) return
        try {
        composeFile.getIncludesAsComposeFiles().forEach { compose ->
            if (includeChain.contains(compose.psiFile)) return@forEach
            // Each YAML document in the included file is read; only top-level mappings are used.
            compose.psiFile.documents.forEach { document ->
                (document.topLevelValue as? YAMLMapping)?.let {
                    it.keyValues.forEach { topElement ->
                        if (skipKeys.contains(topElement.key?.text).not()) {
                            val children = createChildrenElement(
                                element = topElement.value,
                                section = topElement.keyText,
                                extendedElement = null,
                                isIncludedField = yamlFile != topElement.containingFile,
                                originalYAMLFile = yamlFile
                            )
                            // Keeps the key value of the first occurrence and appends the new
                            // children; since mutableMapOf keeps insertion order, sections stay in
                            // the order first seen.
                            if (processing.containsKey(topElement.keyText)) {
                                val existingView = processing[topElement.keyText] as DockerComposeTopElementStructureView
                                val value = (processing[topElement.keyText] as
                                        DockerComposeTopElementStructureView).key as YAMLKeyValue
                                val existingChildren = existingView.children
                                processing[topElement.keyText!!] = DockerComposeTopElementStructureView(
                                    keyValue = value,
                                    children = (existingChildren + children).toMutableList(),
                                    originalYAMLFile = yamlFile
                                )
                            } else {
                                processing[topElement.keyText!!] =
                                    DockerComposeTopElementStructureView(
                                        keyValue = topElement,
                                        children = children,
                                        originalYAMLFile = yamlFile
                                    )
                            }

                        }
                    }
                }
            }
            // Files already on the current include chain are skipped, so an include cycle ends.
            collectUniqueTopLevelElements(compose, skipKeys, processing)
        }
        } finally {
            // Removing the file even when an exception is thrown keeps includeChain limited to the
            // current path.
            includeChain.remove(composeFile.psiFile)
        }
    }

    /**
     * Gathers the children of the one named section from every include, depth first, appending
     * each include's children before those of the files it includes.
     */
    private fun collectChildrenOfTopLevelElementWhichAlreadyInFile(
        composeFile: ComposeFile,
        processing: MutableList<StructureViewTreeElement>,
        key: String
    ) {
        if (!includeChain.add(composeFile.psiFile)) return
        try {
        composeFile.getIncludesAsComposeFiles().forEach { compose ->
            if (includeChain.contains(compose.psiFile)) return@forEach
            compose.psiFile.documents.forEach { document ->
                (document.topLevelValue as? YAMLMapping)?.let {
                    it.keyValues.forEach { topElement ->
                        if (key == topElement.key?.text) {
                            val children = createChildrenElement(
                                element = topElement.value,
                                section = topElement.keyText,
                                extendedElement = null,
                                isIncludedField = yamlFile != topElement.containingFile,
                                originalYAMLFile = yamlFile
                            )
                            processing.addAll(children)
                        }
                    }
                }
            }
            // Recurses into this include's own includes after its documents are read.
            collectChildrenOfTopLevelElementWhichAlreadyInFile(compose, processing, key)
        }
        } finally {
            includeChain.remove(composeFile.psiFile)
        }
    }

    private fun TreeElement.isThisNodeService(): Boolean {
        return if (this is KeyValueElementStructureView) {
            val key = this.key as YAMLKeyValue
            val keyValueParent = key.context?.context ?: return false
            ComposePatterns.services.accepts(keyValueParent)
        } else false
    }

    /**
     * Breadth-first search by label, so the shallowest match wins; returns null when no node
     * matches.
     */
    private fun findElementByKey(root: StructureViewTreeElement, targetKey: String): StructureViewTreeElement? {
        if (root.presentation.presentableText == targetKey) {
            return root
        }
        val queue = LinkedList<StructureViewTreeElement>()
        queue.add(root)
        while (queue.isNotEmpty()) {
            val currentElement = queue.poll() ?: break
            if (currentElement.presentation.presentableText == targetKey) {
                return currentElement
            }
            if (currentElement !is YAMLFile) {
                currentElement.children.forEach { child ->
                    queue.add(child as StructureViewTreeElement)
                }
            }
        }
        return null
    }

    /**
     * Walks up the PSI parents, prefixing each level's label to the dotted path; levels with no
     * presentation text leave the path unchanged. Reaching the YAMLFile gives null for both
     * values. Example: from `environment` under `web`, where `web` holds the list, the result is
     * "web.environment" with that list.
     */
    private fun getPathAndParentWithExtendsData(
        element: YAMLPsiElement,
        path: String? = ""
    ): Pair<String?, Collection<StructureViewTreeElement>?> {
        return if (element is YAMLFile) {
            null to null
        } else {
            val presentationText = element.presentation?.presentableText
            // On the first call the path is empty, so it becomes this element's own label.
            val newPath = if (path?.isEmpty() == true) presentationText
            else presentationText?.let { "$it.$path" } ?: path
            val extendNodes = element.getUserData(EXTENDED_NODES_KEY)
            if (extendNodes == null) {
                getPathAndParentWithExtendsData(
                    element = element.parent as YAMLPsiElement,
                    path = newPath
                )
            } else newPath to extendNodes
        }
    }
}
