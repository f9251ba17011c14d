/*
 * Finds the Kubernetes resource under the caret and reads pod containers from it.
 * findSelectedResource keeps the YAML documents that span the caret offset and whose top-level
 * value is a mapping, then returns the first one whose kind and apiVersion pass the filter. The
 * pod helpers follow spec.template.spec and skip items that are not mappings, returning null or an
 * empty list when the structure differs.
 */
package com.telsaria.ampintellij.kubernetes.helm.psi

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.psi.PsiFile
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequence

fun PsiFile.findSelectedResource(editor: Editor, filter: (String?, String?) -> Boolean): YAMLMapping? {
    val offset = editor.caretModel.offset
    return (this.getTemplateFile() as? YAMLFile)?.documents
        ?.filter { it.textRange.contains(offset) }
        ?.mapNotNull { it.topLevelValue as? YAMLMapping }
        ?.firstOrNull { mapping ->
            val apiVersion = mapping.getKeyValueByKey("apiVersion")?.valueText
            val kind = mapping.getKeyValueByKey("kind")?.valueText
            // The filter receives kind first and apiVersion second; either one is null when its
            // key is missing.
            filter(kind, apiVersion)
        }
}

fun PsiFile.findSelectedResource(filter: (String?, String?) -> Boolean): YAMLMapping? {
    return this.project.let {
        val selected = FileEditorManager.getInstance(it).selectedEditor
        // If no editor is selected, or the selected editor is not a text editor, the result is
        // null.
        if (selected is TextEditor) {
            return findSelectedResource(selected.editor, filter)
        }
        null
    }
}

fun YAMLMapping.getPodSpec(): YAMLMapping? = ((getKeyValueByKey("spec")?.value as? YAMLMapping)
    ?.getKeyValueByKey("template")?.value as? YAMLMapping)
        ?.getKeyValueByKey("spec")?.value as? YAMLMapping

fun YAMLMapping.getPodInitContainers(): List<YAMLMapping> {
    return ((getKeyValueByKey("initContainers")?.value as? YAMLSequence)?.items?.mapNotNull {
        it.value as? YAMLMapping
    } ?: emptyList())
}

fun YAMLMapping.getPodContainers(): List<YAMLMapping> {
    return ((getKeyValueByKey("containers")?.value as? YAMLSequence)?.items?.mapNotNull {
        it.value as? YAMLMapping
    } ?: emptyList())
}

/**
 * Regular containers are listed before init containers.
 */
fun YAMLMapping.getAllPodContainers(): List<YAMLMapping> = getPodContainers() + getPodInitContainers()
