/*
 * Turns a completed dotted configuration key into nested YAML key-value entries in the PSI tree.
 * handleInsert returns early when a colon already follows the completed text. Otherwise it picks
 * one of three cases: merging the path into keys that already exist in the enclosing mapping,
 * replacing the typed element with a new nested key-value, or wrapping that key-value in a fresh
 * mapping when no mapping encloses it. Each case ends by moving the caret past the inserted key
 * and typing a space, which needs the PSI edits to reach the document first.
 */
package com.telsaria.ampsbb.completion.yaml

import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.telsaria.ampsbb.properties.configuration.ConfigurationProperty
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.editor.EditorModificationUtilEx
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.parentOfTypes
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLPsiElement
import org.jetbrains.yaml.psi.YAMLSequenceItem

class YamlKeyInsertHandler: InsertHandler<LookupElement> {
    override fun handleInsert(context: InsertionContext, lookupElement: LookupElement) {
        // A colon after the completion, ignoring spaces and double quotes, means the key is
        // already written out, so nothing is rewritten.
        if (nextCharAfterSpacesAndQuotesIsColon(getStringAfterAutoCompletedValue(context))) return
        if (lookupElement.`object` is ConfigurationProperty) {
            val project = context.project
            val lookupString = lookupElement.lookupString
            // Empty segments are dropped, so "a..b." gives [a, b], and a string of only dots gives
            // an empty list and no change.
            val pathParts = lookupString.split('.').filter { it.isNotEmpty() }
            if (pathParts.isNotEmpty()) {
                val currentElement: PsiElement = context.file.findElementAt(context.startOffset) ?: return
                val currentYamlElement = PsiTreeUtil.getParentOfType(currentElement, YAMLPsiElement::class.java, true) ?: return
                // Whichever of a sequence item or a mapping encloses the element most closely
                // wins; if it is a sequence item, the cast yields null and the else branch wraps
                // the key in a new mapping.
                val currentMapping = currentElement.parentOfTypes(YAMLSequenceItem::class, YAMLMapping::class) as? YAMLMapping
                if (currentMapping?.getKeyValueByKey(pathParts[0]) != null) {
                    // Walk down the already existing keys and only add the missing tail of the path
                    currentYamlElement.delete()
                    val parts = pathParts.toMutableList()
                    var keyValue: YAMLKeyValue? = currentMapping.getKeyValueByKey(parts[0])
                    var mapping = keyValue?.value as? YAMLMapping
                    parts.removeAt(0)
                    // Descends while each next segment already exists as a key; e.g. existing a:
                    // b: x: 1 with path a.b.c stops with parts [c] and mapping set to b's value.
                    while (parts.isNotEmpty() && mapping?.getKeyValueByKey(parts[0]) != null) {
                        keyValue = mapping.getKeyValueByKey(parts[0])
                        mapping = keyValue?.value as? YAMLMapping
                        parts.removeAt(0)
                    }
                    when {
                        // The whole path already exists, so the caret only moves to the end of the
                        // deepest key-value and no space is added.
                        parts.isEmpty() -> keyValue?.let { context.editor.caretModel.moveToOffset(it.endOffset) }
                        mapping != null -> {
                            mapping.putKeyValue(createKeyValue(project, parts))
                            mapping.getKeyValueByKey(parts[0])?.apply { moveCaretAfterKeyAndInsertSpace(context, this) }
                        }
                        // The last matched key has no value, so a new mapping holding the
                        // remaining segments becomes its value.
                        keyValue != null && keyValue.value == null -> {
                            keyValue.value = StudioYamlPsiUtil.createYamlMapping(project) {
                                putKeyValue(createKeyValue(project, parts))
                            }
                            moveCaretAfterKeyAndInsertSpace(context, keyValue)
                        }
                    }
                }
                else if (currentMapping != null) {
                    // The enclosing mapping lacks the first segment, so the typed element is
                    // replaced by the full nested key-value.
                    val inserted = currentYamlElement.replace(createKeyValue(project, pathParts))
                    moveCaretAfterKeyAndInsertSpace(context, inserted)
                }
                else {
                    val inserted =currentYamlElement.replace(StudioYamlPsiUtil.createYamlMapping(project) {
                        putKeyValue(createKeyValue(project, pathParts))
                    })
                    moveCaretAfterKeyAndInsertSpace(context, inserted)
                }
            }
        }
    }

    private fun moveCaretAfterKeyAndInsertSpace(context: InsertionContext, inserted: PsiElement) {
        val document = context.document
        // The marker keeps the target offset valid across the postponed PSI-to-document sync
        val marker = document.createRangeMarker(inserted.endOffset, inserted.endOffset)
        // Pending PSI changes block the document; applying them here lets the caret move and the
        // inserted space act on the updated text.
        PsiDocumentManager.getInstance(context.project).doPostponedOperationsAndUnblockDocument(document)
        context.editor.caretModel.moveToOffset(marker.endOffset)
        marker.dispose()
        EditorModificationUtilEx.insertStringAtCaret(context.editor, " ")
    }

    // Builds nested key-values for a dotted path, e.g. [a, b, c] -> a: b: c:
    private fun createKeyValue(project: Project, pathParts: List<String>): YAMLKeyValue {
        // The last segment becomes a key whose value text is a single space; any earlier segment
        // recurses into a mapping.
        return if (pathParts.size == 1) YAMLElementGenerator.getInstance(project).createYamlKeyValue(pathParts[0], " ")
        else StudioYamlPsiUtil.createYamlKeyValue(project, pathParts[0], StudioYamlPsiUtil.createYamlMapping(project) {
            putKeyValue(createKeyValue(project, pathParts.subList(1, pathParts.size)))
        })
    }

    private fun getStringAfterAutoCompletedValue(context: InsertionContext): String {
        val text = context.document.text
        // Everything from the end of the inserted lookup string to the end of the document.
        return text.substring(context.tailOffset)
    }

    private fun nextCharAfterSpacesAndQuotesIsColon(string: String): Boolean {
        for (element in string) {
            // The first character that is neither a space nor a double quote decides, so a tab or
            // newline before the colon, as in "\n:", gives false.
            if (element != ' ' && element != '"') return element == ':'
        }
        return false
    }
}
