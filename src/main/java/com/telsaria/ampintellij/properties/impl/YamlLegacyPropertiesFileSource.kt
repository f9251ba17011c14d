/*
 * Reads and writes Spring-style dotted properties in a YAML PSI file. Reading walks each
 * document's top-level mapping, flattens nested keys into dotted names and caches the resulting
 * list per file; the companion `invoke` also caches one source instance per file. Creating a
 * property first picks a target document, then gets or appends its top-level block mapping. It
 * then builds the nested key chain at a chosen offset and finally sets the scalar value. Renaming
 * edits the found key-value in place, and `addComment` returns null without touching the file.
 */
package com.telsaria.ampintellij.properties.impl

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.properties.PropertyCreationPosition
import com.telsaria.ampintellij.properties.SpringProperty
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtilCore
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.YAMLTokenTypes
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.psi.YAMLCompoundValue
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.impl.YAMLBlockMappingImpl

@Deprecated("Used only in legacy code. Should be replaced if possible.", ReplaceWith("YamlPropertiesFileSource(psiFile)"))
class YamlLegacyPropertiesFileSource private constructor(file: YAMLFile) : FilePropertySource(file.containingFile) {

    /**
     * Null when the underlying file is not a YAMLFile, which makes reads return an empty list and
     * creation return null.
     */
    private val yamlFile: YAMLFile?
        get() = file as? YAMLFile

    /**
     * Rebuilt wrappers are not created on each access, because `getSpringProperties` serves the
     * list from the per-file cache.
     */
    override val properties: List<YamlKeyValueSpringProperty>
        get() = yamlFile?.let { getSpringProperties(it) } ?: emptyList()

    override fun createProperty(
        key: String,
        value: String,
        position: PropertyCreationPosition
    ): YamlKeyValueSpringProperty? {
        val project = yamlFile?.project ?: return null
        // For "server.port" the root key is "server", used to find a document that already holds
        // that group.
        val rootKey = key.substringBefore('.')
        // Searches across documents so a new key joins an existing root group instead of starting
        // a duplicate one.
        val documentNeedToAdd: YAMLDocument? = yamlFile?.documents?.firstOrNull {
            (it.topLevelValue as? YAMLMapping)?.getKeyValueByKey(rootKey) != null
        }
        val keySequence = when(position) {
            PropertyCreationPosition.LimitPosition.First -> {
                val document = documentNeedToAdd ?: yamlFile?.documents?.firstOrNull()
                // With no offset argument the chain is created at offset 0, the start of the
                // block; a document lacking a block mapping gets one appended first.
                document?.let { getBlock(it) ?: createBlock(it, key) }?.getOrCreateKeySequence(key)
            }
            PropertyCreationPosition.LimitPosition.Last, PropertyCreationPosition.LimitPosition.CorrespondingGroup -> {
                if (documentNeedToAdd == null) {
                    val document = yamlFile?.documents?.lastOrNull()
                    document?.let { getBlock(it) ?: createBlock(it, key) }?.run {
                        // Offset endOffset - 1 stays inside the block's range, placing the new
                        // chain at the end of the last document.
                        getOrCreateKeySequence(key, this.endOffset - 1)
                    }
                } else {
                    // Reuses the document holding the root key so the new entry merges into that
                    // group.
                    getBlock(documentNeedToAdd)!!.getOrCreateKeySequence(key)
                }
            }
            is PropertyCreationPosition.AnchoredPropertyPosition.Before -> {
                // An anchor without a backing key-value aborts creation with null.
                val property = position.getProperty() ?: return null
                val offset = property.startOffset
                val document = documentNeedToAdd ?: yamlFile?.findDocument(offset)
                // Unlike First/Last, no block is created here; a document without a block mapping
                // yields null.
                document?.let { getBlock(it) }?.getOrCreateKeySequence(key, offset)
            }
            is PropertyCreationPosition.AnchoredPropertyPosition.After -> {
                val property = position.getProperty() ?: return null
                // Subtracting 1 keeps the offset inside the anchor's own text, so `findDocument`
                // resolves the same document the anchor lives in.
                val offset = property.endOffset - 1
                val document = documentNeedToAdd ?: yamlFile?.findDocument(offset)
                document?.let { getBlock(it) }?.getOrCreateKeySequence(key, offset)
            }
        }
        val generator = YAMLElementGenerator.getInstance(project)
        // The value is set only after the key chain exists; a null chain skips both this and the
        // return wrapper.
        keySequence?.value = YamlKeyValueSpringProperty.createYamlValue(value, generator)
        return keySequence?.let { YamlKeyValueSpringProperty(this, it) }
    }

    override fun renameProperty(oldKey: String, newKey: String): SpringProperty {
        // Matches on the flattened dotted key and throws when nothing matches.
        val property = properties.firstOrNull { it.key == oldKey }
            ?: throw RuntimeException("Property not found")
        // Renames the found key-value element in place and returns the same wrapper.
        property.property?.setName(newKey)
        return property
    }

    override fun addComment(text: String, property: SpringProperty, needLineBreak: Boolean): PsiComment? {
        return null
    }

    private fun getBlock(document: YAMLDocument): YAMLBlockMappingImpl? {
        return document.topLevelValue as? YAMLBlockMappingImpl
    }

    // Appends a new block mapping for the key at the end of the document, surrounded by line breaks
    private fun createBlock(
        document: YAMLDocument,
        key: String,
        generator: YAMLElementGenerator = getGenerator(document.project)
    ): YAMLBlockMappingImpl {
        // Reuses a trailing line break if present, otherwise inserts one, so the new block starts
        // on its own line.
        val anchor = if (PsiUtilCore.getElementType(document.lastChild) == YAMLTokenTypes.EOL) {
            document.lastChild
        } else {
            document.addAfter(generator.createEol(), document.lastChild)
        }
        val addedBlock = document.addAfter(toBlock(key, generator), anchor)
        document.addAfter(generator.createEol(), addedBlock)
        return addedBlock as YAMLBlockMappingImpl
    }

    private fun PropertyCreationPosition.AnchoredPropertyPosition.getProperty(): YAMLKeyValue? {
        // Assumes the anchor came from a YAML source; any other SpringProperty type fails the cast
        // with ClassCastException.
        return (anchorProperty as YamlKeyValueSpringProperty).property
    }

    private fun YAMLFile.findDocument(offset: Int): YAMLDocument {
        // Throws NoSuchElementException when no document's text range contains the offset.
        return documents.first { it.textRange.contains(offset) }
    }

    private fun YAMLBlockMappingImpl.getOrCreateKeySequence(key: String, offset: Int = 0): YAMLKeyValue? {
        return getOrCreateKeySequence(key.split("."), offset)
    }

    private fun toBlock(key: String, generator: YAMLElementGenerator): YAMLBlockMappingImpl {
        // Parses a throwaway YAML text built from the key segments, e.g. "a.b" as nested "a" then
        // "b", and returns that text's top-level block mapping for insertion.
        val document = generator.createDummyYamlWithText(
            YAMLElementGenerator.createChainedKey(key.split("."), 0)
        ).documents.first()
        return getBlock(document)!!
    }

    private fun getGenerator(project: Project): YAMLElementGenerator {
        return YAMLElementGenerator.getInstance(project)
    }

    // Properties are cached per file
    private fun getSpringProperties(yamlFile: YAMLFile): List<YamlKeyValueSpringProperty> {
        // Cache entries are keyed on the containing PSI file.
        return yamlFile.containingFile.cachedValue {
            getAllKeys(yamlFile.containingFile as YAMLFile).map {
                YamlKeyValueSpringProperty(this, it.value, it.key)
            }
        }
    }

    companion object {

        /**
         * Repeated calls for the same file return the cached instance while the cache stays valid.
         */
        operator fun invoke(file: YAMLFile): YamlLegacyPropertiesFileSource {
            return file.cachedValue {
                YamlLegacyPropertiesFileSource(file)
            }
        }

        private fun getAllKeys(file: YAMLFile): Map<String, YAMLKeyValue> {
            // When two documents define the same dotted key, the later document's element replaces
            // the earlier value, while the key keeps its first insertion position.
            return file.documents
                .fold(LinkedHashMap<String, YAMLKeyValue>()) { map, document ->
                    map.putAll(findPropertiesFromDocument(document))
                    return@fold map
                }
        }

        private fun findPropertiesFromDocument(
            document: YAMLDocument
        ): Map<String, YAMLKeyValue> {
            val map = LinkedHashMap<String, YAMLKeyValue>()
            (document.topLevelValue as? YAMLMapping)?.apply {
                // Each top-level key becomes the prefix for its value; a top-level value that is
                // not a mapping contributes nothing.
                keyValues.forEach { keyValue -> addKeysRec(keyValue.keyText, keyValue.value, map) }
            } ?: return emptyMap()
            return map
        }

        private fun addKeysRec(
            prefix: String,
            element: PsiElement?,
            map: MutableMap<String, YAMLKeyValue>
        ) {
            // Compound values pass the same prefix down to each child.
            if (element is YAMLCompoundValue) {
                for (child in element.yamlElements) {
                    addKeysRec(prefix, child, map)
                }
            }
            if (element is YAMLKeyValue) {
                val psiValue = element.value
                var key = element.keyText
                // Example: prefix "server" with child "port: 8080" gives key "server.port", mapped
                // to the "port" key-value.
                if (prefix.isNotEmpty()) {
                    key = "$prefix.$key"
                }
                // Leaves are scalars or empty compounds; any other value recurses with the
                // extended key as the new prefix.
                if (isScalarOrEmptyCompoundValue(psiValue)) {
                    map[key] = element
                } else {
                    addKeysRec(key, psiValue, map)
                }
            }
            if (element is YAMLSequence) {
                // A sequence is recorded under its full config name and mapped to its nearest
                // enclosing key-value.
                val key = YAMLUtil.getConfigFullName(element)
                val yamlKeyValue: YAMLKeyValue? =
                    PsiTreeUtil.getParentOfType(element, YAMLKeyValue::class.java, true)

                if (yamlKeyValue != null) {
                    map[key] = yamlKeyValue
                }
            }
        }

        private fun isScalarOrEmptyCompoundValue(element: PsiElement?): Boolean {
            // `&&` binds tighter than `||`, so the emptiness check applies only to compound
            // values.
            return element is YAMLScalar || element is YAMLCompoundValue && element.yamlElements.isEmpty()
        }
    }
}
