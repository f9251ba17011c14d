/*
 * These are extension helpers that edit YAML PSI trees through the IntelliJ YAML plugin. They
 * build small fragments by parsing text with YAMLElementGenerator, then graft the needed parts
 * into an existing tree. A recurring pattern writes a key whose value is "dummy", looks the key up
 * again, and replaces or fills that value. When the mapping was newly built, the placeholder key
 * is deleted afterwards. The setOrDelete overloads turn null or empty input into deletion, and
 * every insertion of a new key goes through setKeyValue, which places it by an optional key order
 * list.
 */
package com.telsaria.ampintellij.yaml

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtilCore
import com.intellij.util.text.nullize
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.YAMLElementTypes
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLPsiElement
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLSequenceItem
import org.jetbrains.yaml.psi.YAMLValue
import com.intellij.psi.PsiElement

@Suppress("unused")
object StudioYamlPsiUtil {

    /**
     * Whitespace is removed first, while the element still has siblings in the tree.
     */
    fun YAMLPsiElement.deleteWithSurroundingWhitespace() {
        YAMLUtil.deleteSurroundingWhitespace(this)
        delete()
    }

    /**
     * The created record is not used directly; the key path is looked up again, so null means the
     * path could not be found after creation.
     */
    fun YAMLFile.createRecord(key: Array<out String>, value: String): YAMLKeyValue? = run {
        YAMLUtil.createI18nRecord(this, key, value)
        getQualifiedKey(*key)
    }

    fun YAMLFile.getQualifiedKey(vararg key: String): YAMLKeyValue? =
        YAMLUtil.getQualifiedKeyInFile(this, *key)

    /**
     * An existing key is returned unchanged; a missing one is created along the whole path with a
     * value of one line break, and an exception is thrown if the lookup still fails.
     */
    fun YAMLFile.getOrCreateKeyValue(vararg key: String): YAMLKeyValue {
        return getQualifiedKey(*key) ?:
        createRecord(key, "\n") ?:
        throw RuntimeException("Could not create '${key.joinToString(":")}' key")
    }

    fun YAMLSequence.isEmpty() = items.isEmpty()

    /**
     * The text is wrapped as "dummy: - text", so "foo" parses as a one-item sequence whose item is
     * returned; null when the value does not parse as a sequence.
     */
    fun createScalarSequenceItem(project: Project, text: String): YAMLSequenceItem? =
        (getGenerator(project).createYamlKeyValue(
            "dummy",
            "- $text"
        ).value as? YAMLSequence)?.items?.first()

    /**
     * The text is parsed as a throwaway file and the first mapping directly under its first
     * document is returned; first() throws when the text yields no such mapping.
     */
    fun createYamlMapping(project: Project, text: String): YAMLMapping =
        PsiTreeUtil.getChildrenOfTypeAsList(
            getGenerator(project).createDummyYamlWithText(text).documents.first(),
            YAMLMapping::class.java
        ).first()

    // a placeholder key is created first and removed after init
    fun createYamlMapping(project: Project, init: YAMLMapping.() -> Unit): YAMLMapping =
        createYamlMapping(project, "dummy: dummy").apply(init).apply { deleteKey("dummy") }

    /**
     * The generator's empty item holds a placeholder value, which is replaced by the mapping that
     * init built.
     */
    fun createMappingSequenceItem(project: Project, init: YAMLMapping.() -> Unit): YAMLSequenceItem {
        val sequenceItem = getGenerator(project).createEmptySequenceItem()
        val mapping = createYamlMapping(project, init)

        // Walking backwards from the mapping's end, trailing line-break tokens are deleted until
        // the last key-value is reached, so the item does not end in an empty line.
        var element = mapping.lastChild
        while (element !is YAMLKeyValue) {
            val prev = element.prevSibling
            if (PsiUtilCore.getElementType(element) in YAMLElementTypes.EOL_ELEMENTS) {
                element.delete()
            }
            element = prev
        }
        sequenceItem.value?.replace(mapping)
        return sequenceItem
    }

    /**
     * The key is parsed with a "dummy" scalar, whose value node is then swapped for the given
     * value.
     */
    fun createYamlKeyValue(project: Project, key: String, value: YAMLValue): YAMLKeyValue {
        val keyValue = getGenerator(project).createYamlKeyValue(
            key,
            "dummy"
        )
        keyValue.value?.replace(value)
        return keyValue
    }


    fun createYamlSequence(
        project: Project,
        items: List<YAMLSequenceItem>
    ): YAMLSequence {

        val sequence = getGenerator(project).createEmptySequence()
        items.forEachIndexed { i, item ->
            sequence.add(item)
            // A line break is added between consecutive items and never after the last one.
            if (i < items.lastIndex && !item.text.trim().endsWith("\n")) {
                sequence.add(getGenerator(project).createEol())
            }
        }
        return sequence
    }

    /**
     * A value that is not a mapping is replaced by a mapping holding the placeholder key, and
     * update runs on that mapping; the placeholder is removed only from such a new mapping. If the
     * assigned value does not read back as a mapping, update is not called.
     */
    fun YAMLKeyValue.createOrUpdateYamlMapping(update: YAMLMapping.() -> Unit) {
        val existingMapping = value as? YAMLMapping
        val mapping = existingMapping ?: run {
            value = createYamlMapping(project, "dummy: dummy")
            value as? YAMLMapping ?: return
        }

        mapping.update()
        if (existingMapping == null) {
            mapping.deleteKey("dummy")
        }
    }

    /**
     * The same approach is used for the root mapping of the first document; a file with no
     * documents is left unchanged.
     */
    fun YAMLFile.createOrUpdateRootMapping(update: YAMLMapping.() -> Unit) {
        val document = documents.getOrNull(0) ?: return
        val existingMapping = PsiTreeUtil.findChildOfType(document, YAMLMapping::class.java)
        val mapping = existingMapping ?: run {
            val dummyMapping = getGenerator(project).createDummyYamlWithText("dummy: dummy")
                .documents[0].topLevelValue as YAMLMapping
            // The mapping is taken from the element that add returns, because that is the node now
            // in the tree.
            document.add(dummyMapping) as? YAMLMapping ?: return
        }
        update(mapping)
        if (existingMapping == null) {
            mapping.deleteKey("dummy")
        }
    }

    /**
     * Returns an empty list for anything other than a key-value with a sequence value.
     */
    val YAMLPsiElement.sequenceValues: List<YAMLSequenceItem>
        get() {
            return ((this as? YAMLKeyValue)?.value as? YAMLSequence)?.items ?: emptyList()
        }

    fun YAMLSequence.addTextItem(text: String) {
        createScalarSequenceItem(project, text)?.let { addItem(it) }
    }

    /**
     * A blank text value gives null; anything else has its surrounding quotes removed.
     */
    fun YAMLSequenceItem.getScalarValueText(): String? =
        (value as? YAMLScalar)?.textValue?.nullize(true)?.let(StringUtil::unquoteString)

    /**
     * A line break is added before the item only when the sequence already has items.
     */
    fun YAMLSequence.addItem(item: YAMLSequenceItem) {
        if (!isEmpty()) add(getGenerator(project).createEol())
        add(item)
    }

    fun YAMLMapping.addSequenceKey(
        key: String,
        yamlSequence: YAMLSequence,
        allowEmptySequence: Boolean = false,
        order: List<String> = emptyList()
    ) {
        // An empty sequence writes nothing unless allowEmptySequence is set.
        if (yamlSequence.isEmpty() && !allowEmptySequence) return
        val keyValue = createYamlKeyValue(project, key, yamlSequence)
        setKeyValue(keyValue, order)
    }

    fun YAMLMapping.addKey(key: String, value: YAMLValue) {
        putKeyValue(createYamlKeyValue(project, key, value))
    }

    /**
     * The new entry goes before anchor, and a line break plus indent follows it so that anchor
     * stays on its own line. Every sibling between the new entry and the key-value before it is
     * then deleted, comments included. A fresh line break and indent are added only when a
     * previous key-value exists.
     */
    fun YAMLMapping.addKeyValueBefore(keyValue: YAMLKeyValue, anchor: YAMLKeyValue) {
        val indent = YAMLUtil.getIndentToThisElement(this)
        val newKeyValue = addBefore(keyValue, anchor)
        addAfter(getGenerator(project).createEol(), newKeyValue)
            .also { addAfter(getGenerator(project).createIndent(indent), it) }
        var prev = newKeyValue.prevSibling
        while (prev != null && prev !is YAMLKeyValue) {
            prev = prev.prevSibling.also { it.nextSibling.delete() }
        }
        if (prev is YAMLKeyValue) {
            addAfter(getGenerator(project).createEol(), prev)
            addBefore(getGenerator(project).createIndent(indent), newKeyValue)
        }
    }

    /**
     * A quoted value is written in double quotes, so YAML reads it as a string (e.g. "-" or "").
     */
    fun YAMLMapping.setOrDelete(key: String, value: String?, keysOrder: List<String> = emptyList(), quoted: Boolean = false) {
        when {
            value == null -> deleteKey(key)
            // Inner double quotes are escaped, so a"b is written as "a\"b".
            quoted -> setKeyValue(key, "\"" + value.replace("\"", "\\\"") + "\"", keysOrder)
            else -> setKeyValue(key, value, keysOrder)
        }
    }

    /**
     * Sets or deletes the value at a nested key path: each key but the last names a child mapping,
     * created when missing.
     */
    fun YAMLMapping.setOrDelete(keys: List<String>, value: String?) {
        // For ["a","b","c"] and "x", this writes a: b: c: x. Because setChildMapping removes empty
        // mappings by default, deleting the last leaf also deletes the parents it emptied.
        if (keys.size == 1) setOrDelete(keys[0], value)
        else setChildMapping(keys[0]) { setOrDelete(keys.drop(1), value) }
    }

    fun YAMLMapping.setChildMapping(
        key: String,
        recreate: Boolean = false,
        removeEmpty: Boolean = true,
        order: List<String>? = null,
        orderAwareAppend: Boolean = true,
        update: YAMLMapping.() -> Unit
    ) {
        // The order list is ignored when orderAwareAppend is false.
        val keysOrder = if (orderAwareAppend) order.orEmpty() else emptyList()
        // Without recreate, the placeholder is written only when getKeyTextValue finds no value.
        // With recreate, the old value is overwritten, so update starts from an empty mapping.
        if (!recreate) {
            if (getKeyTextValue(key) == null) {
                setOrDelete(key, "dummy", keysOrder)
            }
        } else {
            setOrDelete(key, "dummy", keysOrder)
        }
        getKeyValueByKey(key)?.createOrUpdateYamlMapping(update)

        // A mapping left with no keys after update is deleted when removeEmpty is set.
        getKeyValueByKey(key)?.value?.let {
            if (it is YAMLMapping) {
                if (removeEmpty && it.keyValues.isEmpty()) {
                    deleteKey(key)
                }
            }
        }
    }

    fun YAMLMapping.setChildSequence(
        key: String,
        keysOrder: List<String> = emptyList(),
        update: YAMLSequence.() -> Unit
    ) {
        // A fresh sequence always replaces any existing value, so items the update does not add
        // are dropped.
        val sequence = getGenerator(project).createEmptySequence().apply(update)
        if (sequence.isEmpty()) {
            deleteKey(key)
        } else {
            setKeyValue(key, "dummy", keysOrder)
            getKeyValueByKey(key)?.value = sequence
        }
    }

    fun YAMLMapping.setOrUpdateChildSequence(
        key: String,
        removeEmpty: Boolean = true,
        keysOrder: List<String> = emptyList(),
        update: YAMLSequence.() -> Unit
    ) {
        // An existing sequence is changed in place; only a newly created one has to be attached
        // under a placeholder key.
        val existing = getKeyValueByKey(key)?.value as? YAMLSequence
        val sequence = existing ?: getGenerator(project).createEmptySequence()
        sequence.update()

        if (sequence.isEmpty()) {
            if (removeEmpty) deleteKey(key)
        } else if (existing == null) {
            setKeyValue(key, "dummy", keysOrder)
            getKeyValueByKey(key)?.value = sequence
        }
    }

    fun YAMLMapping.deleteKeys(keys: Collection<String>) = keys.forEach { key -> deleteKey(key) }

    fun YAMLMapping.deleteKey(key: String) {
        getKeyValueByKey(key)?.let { deleteKeyValue(it) }
    }

    /**
     * Order-aware placement applies only to a key that is absent and listed in keysOrder. Other
     * keys go to putKeyValue, which replaces an entry or appends one.
     */
    fun YAMLMapping.setKeyValue(keyValue: YAMLKeyValue, keysOrder: List<String> = emptyList()) {
        val key = keyValue.keyText
        if (getKeyValueByKey(key) == null && key in keysOrder) {
            val existingKeyValues = keyValues.associateBy { it.keyText }
            val indentSize = YAMLUtil.getIndentToThisElement(this)

            (keysOrder.indexOf(key) - 1 downTo 0).forEach { prevIdx ->
                val prevKey = keysOrder[prevIdx]
                // Searching backwards from the key's position, the new entry goes after the
                // nearest earlier key that exists. With order [a,b,c] and a mapping holding a and
                // c, adding b places it right after a.
                existingKeyValues[prevKey]?.let { existingPrevKeyValue ->
                    addAfter(getGenerator(project).createEol(), existingPrevKeyValue)
                        .let { addAfter(getGenerator(project).createIndent(indentSize), it) }
                        .let { addAfter(keyValue, it) }
                    return
                }
            }

            // If no earlier key exists, the entry goes before the current first key, followed by a
            // line break and indent. In an empty mapping, putKeyValue adds it.
            keyValues.firstOrNull()?.also {
                val eol = addBefore(getGenerator(project).createEol(), it)
                addAfter(getGenerator(project).createIndent(indentSize), eol)
                addBefore(keyValue, eol)
                return
            } ?: return putKeyValue(keyValue)
        }
        putKeyValue(keyValue)
    }

    fun YAMLMapping.setKeyValue(key: String, value: String, keysOrder: List<String> = emptyList()) {
        setKeyValue(getGenerator(project).createYamlKeyValue(key, value), keysOrder)
    }

    fun YAMLMapping.setOrDelete(key: String, value: Boolean?, keysOrder: List<String> = emptyList()) {
        setOrDelete(key, value?.toString(), keysOrder)
    }

    fun YAMLMapping.setOrDelete(key: String, value: Int?, keysOrder: List<String> = emptyList()) {
        setOrDelete(key, value?.toString(), keysOrder)
    }

    /**
     * Sets the key to a sequence of the values as scalar items; null or no values delete it.
     */
    fun YAMLMapping.setOrDelete(key: String, values: List<String>?, keysOrder: List<String> = emptyList()) {
        if (values.isNullOrEmpty()) deleteKey(key)
        else setChildSequence(key, keysOrder) { values.forEach { addTextItem(it) } }
    }

    fun YAMLMapping.setOrDelete(key: String, map: Map<String, String?>?, keysOrder: List<String> = emptyList()) {
        when {
            map.isNullOrEmpty() -> deleteKey(key)
            else -> {
                // Each entry is set through setOrDelete, so null entry values are skipped;
                // keysOrder also orders the inner keys.
                createYamlMapping(project, "dummy: dummy").also { mapping ->
                    map.forEach { (entryKey, entryValue) -> mapping.setOrDelete(entryKey, entryValue, keysOrder) }
                    mapping.deleteKey("dummy")
                    addKey(key, mapping)
                }
            }
        }
    }

    fun YAMLMapping.getMappingValue(key: String): YAMLMapping? =
        getKeyValueByKey(key)?.value?.let { (it as? YAMLMapping)}

    /**
     * Each key but the last must name a nested mapping; an empty path throws.
     */
    fun YAMLMapping.getKeyTextValue(vararg key: String): String? = when {
        key.isEmpty() -> throw IllegalArgumentException("Array must not be empty")
        key.size == 1 -> getKeyValueByKey(key[0])?.valueText
        else -> getMappingValue(key[0])?.getKeyTextValue(*key.copyOfRange(1, key.size))
    }

    fun YAMLMapping.getOrCreateKey(key: String): YAMLKeyValue {

        // After putKeyValue the key is looked up again, so the node returned is the one in the
        // tree.
        return getKeyValueByKey(key) ?: getGenerator(project)
            .createYamlKeyValue(key, "dummy")
            .also { putKeyValue(it) }
            .let{ getKeyValueByKey(key)}
            ?: throw RuntimeException("Can't create key '$key'")
    }

    fun YAMLKeyValue.asStringListSafely(): List<String>? {
        return (value as? YAMLSequence)?.parseScalarListSafely()
    }

    /**
     * Items whose value is not a scalar are left out, not turned into null.
     */
    fun YAMLSequence.parseScalarListSafely(): List<String> {
        return items
            .mapNotNull { (it.value as? YAMLScalar)?.textValue }
    }

    fun YAMLKeyValue.getUnquotedValue(): String = StringUtil.unquoteString(valueText)

    private fun getGenerator(project: Project) = YAMLElementGenerator.getInstance(project)
}

fun String.unquote(): String = StringUtil.unquoteString(this)

/**
 * Only direct children of type T are returned, not deeper descendants.
 */
inline fun <reified T: PsiElement> PsiElement.childrenOfType(): List<T> =
    PsiTreeUtil.getChildrenOfTypeAsList(this, T::class.java)
