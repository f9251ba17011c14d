package com.telsaria.ampintellij.properties.impl

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.properties.PropertyCreationPosition
import com.telsaria.ampintellij.properties.SpringProperty
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtilCore
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import javax.swing.Icon
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.YAMLTokenTypes
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.impl.YAMLBlockMappingImpl

/**
 * Each instance covers one YAML document of the file, selected by documentIndex; two sources of
 * the same file differ only by this index.
 */
class YamlPropertiesFileSource(file: YAMLFile, //configuration index in yml document. Could be more than 1 if --- is used
                               val documentIndex: Int)
    : FilePropertySource(file.containingFile) {

    /**
     * The index is shown in the name so that sources for separate documents of one file can be
     * told apart.
     */
    override val visibleName: String = file.name + " [$documentIndex]"

    private val yamlFile: YAMLFile?
        get() = file as? YAMLFile

    override val icon: Icon = AllIcons.FileTypes.Yaml

    override val rootElement: PsiElement?
        get() = myDocument

    private val myDocument: YAMLDocument?
        get() = yamlFile?.documents?.getOrNull(documentIndex)

    override val properties: List<YamlKeyValueSpringProperty>
        get() = myDocument?.let { getSpringProperties(it) } ?: emptyList()

    override fun createProperty(key: String, value: String, position: PropertyCreationPosition): YamlKeyValueSpringProperty? {
        val project = yamlFile?.project ?: return null

        val document = myDocument ?: return null

        val createdKeyValue = when (position) {
            PropertyCreationPosition.LimitPosition.First -> {
                // With no top-level block mapping, a new one is built from the whole dotted key;
                // getOrCreateKeySequence then finds that chain already present and returns its
                // leaf.
                val block = getBlock(document) ?: createBlock(document, key)
                // Offset 0 places any missing segments at the start of the mapping.
                getOrCreateKeySequence(block, key, 0)
            }
            PropertyCreationPosition.LimitPosition.Last, PropertyCreationPosition.LimitPosition.CorrespondingGroup -> {
                val mapping = getBlock(document) ?: createBlock(document, key)
                // Insert at the end of the deepest existing mapping among the key's parent segments,
                // so the new property lands inside its group rather than after it
                val insertOffset = findDeepestKeyEndOffset(key, mapping)
                getOrCreateKeySequence(mapping, key, insertOffset)
            }
            is PropertyCreationPosition.AnchoredPropertyPosition.Before -> {
                val property = getProperty(position) ?: return null
                val offset = property.startOffset
                val block = getBlock(document)
                // With no top-level block mapping there is nothing to anchor to, so null is
                // returned and no value is set.
                block?.let { getOrCreateKeySequence(it, key, offset) }
            }
            is PropertyCreationPosition.AnchoredPropertyPosition.After -> {
                val property = getProperty(position) ?: return null
                // endOffset is exclusive, so subtracting 1 keeps the offset inside the anchor
                // property; its end offset itself would already belong to whatever follows.
                val offset = property.endOffset - 1
                val block = getBlock(document)
                block?.let { getOrCreateKeySequence(it, key, offset) }
            }
        }

        val generator = getGenerator(project)
        createdKeyValue?.setValue(YamlKeyValueSpringProperty.createYamlValue(value, generator))
        return createdKeyValue?.let { YamlKeyValueSpringProperty(this, it) }
    }

    /**
     * Finds the end offset of the deepest existing mapping along the parent segments of a dotted key.
     * For example, for key "spring.liquibase.enabled", this walks "spring" and then "liquibase" and returns
     * the end offset of the deepest of those mappings found, or of the given mapping if none is found.
     * This ensures that new properties are inserted inside the matching mapping, not after it.
     */
    private fun findDeepestKeyEndOffset(key: String, mapping: YAMLMapping): Int {
        val keyParts = key.split(".")
        var currentMapping: YAMLMapping = mapping

        // Navigate through all parts except the last one
        for (i in 0 until keyParts.lastIndex) {
            val keyName = keyParts[i]

            // Find the key-value pair for this part
            val keyValue = currentMapping.keyValues.firstOrNull { it.keyText == keyName } ?: return currentMapping.endOffset

            // If the value is a mapping, continue navigating
            val value = keyValue.value
            if (value is YAMLMapping) {
                currentMapping = value
            } else {
                // If it's not a mapping, return the end offset of the current mapping
                return currentMapping.endOffset
            }
        }

        return currentMapping.endOffset
    }

    override fun renameProperty(oldKey: String, newKey: String): SpringProperty {
        // Looks the key up among the full dotted names, so oldKey must be the complete name, for
        // example "server.port".
        val property = properties.firstOrNull { it.key == oldKey } ?: throw RuntimeException("Property not found")
        // Only the last segment's key text changes, because the PSI name of a key-value is its own
        // key and not the dotted path.
        property.property?.name = newKey
        return property
    }

    override fun addComment(text: String, property: SpringProperty, needLineBreak: Boolean): PsiComment? {
        return null
    }

    private fun getSpringProperties(document: YAMLDocument): List<YamlKeyValueSpringProperty> {
        // The result is cached on the document PSI and rebuilt when the document changes.
        return document.cachedValue {
            val map = findPropertiesFromDocument(document)
            map.map { (key, psi) -> YamlKeyValueSpringProperty(this, psi, key) }
        }
    }

    companion object {

        fun getKeyPropertiesFromDocument(document: YAMLDocument): Set<String> {
            return document.cachedValue { findPropertiesFromDocument(document).keys }
        }

        /**
         * Collects every YAMLKeyValue in the document that has a value, at any nesting level,
         * keyed by its full dotted config name.
         * i.e. if document looks like following:
         *
         *      server:
         *          port: 8080
         *          path: /
         *      a:
         *          b: c
         *          d: e
         *
         * then [server, server.port, server.path, a, a.b, a.d] key values will be returned
         */
        private fun findPropertiesFromDocument(document: YAMLDocument): Map<String, YAMLKeyValue> {
            val yamlKeyValues: MutableList<YAMLKeyValue> = mutableListOf()

            // Returning true keeps the traversal going, so nested key-values are visited too.
            PsiTreeUtil.processElements(document, YAMLKeyValue::class.java) {
                if (it.value != null) {
                    yamlKeyValues.add(it)
                }

                true
            }

            // The non-null assertion holds because only key-values with a value were collected
            // above. Two key-values that resolve to the same full name keep only the last one,
            // since associateBy overwrites earlier entries.
            return yamlKeyValues.associateBy { YAMLUtil.getConfigFullName(it.value!!) }
        }
    }

    private fun getBlock(document: YAMLDocument): YAMLBlockMappingImpl? {
        return document.topLevelValue as? YAMLBlockMappingImpl
    }

    private fun createBlock(document: YAMLDocument, key: String, generator: YAMLElementGenerator = getGenerator(document.project)): YAMLBlockMappingImpl {
        // Reuses a trailing EOL when the document already ends with one, so the new block always
        // starts on its own line and no blank line is doubled.
        val eol = if (PsiUtilCore.getElementType(document.lastChild) == YAMLTokenTypes.EOL) {
            document.lastChild
        } else {
            document.addAfter(generator.createEol(), document.lastChild)
        }

        val createBlockMappingImpl = toBlock(key, generator)

        // The block is inserted right after the EOL and followed by another EOL, so any content
        // added later starts on a fresh line.
        val addedBlock = document.addAfter(createBlockMappingImpl, eol)
        document.addAfter(generator.createEol(), addedBlock)

        // The cast holds because toBlock returned a block mapping and addAfter inserts a copy of
        // the same element type.
        return addedBlock as YAMLBlockMappingImpl
    }

    private fun getProperty(position: PropertyCreationPosition.AnchoredPropertyPosition): YAMLKeyValue? {
        // Anchors in this source are expected to be YamlKeyValueSpringProperty; any other property
        // type makes the cast throw.
        return (position.anchorProperty as YamlKeyValueSpringProperty).property
    }

    private fun getOrCreateKeySequence(block: YAMLBlockMappingImpl, key: String, offset: Int): YAMLKeyValue? {
        val chainItems = key.split(".")
        return block.getOrCreateKeySequence(chainItems, offset)
    }

    private fun toBlock(key: String, generator: YAMLElementGenerator): YAMLBlockMappingImpl {
        return generator.createDummyYamlWithText(
            YAMLElementGenerator.createChainedKey(
                key.split("."),
                0
            )
        ).documents
            .first()
            .let { getBlock(it) }!!
    }

    private fun getGenerator(project: Project): YAMLElementGenerator {
        return YAMLElementGenerator.getInstance(project)
    }

    override fun equals(other: Any?): Boolean {
        if (super.equals(other)) {
            // Equal only when the base class considers the sources equal and the document index
            // also matches, which keeps this consistent with hashCode.
            return (other as? YamlPropertiesFileSource)?.documentIndex == documentIndex
        }

        return false
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + documentIndex
        return result
    }
}
