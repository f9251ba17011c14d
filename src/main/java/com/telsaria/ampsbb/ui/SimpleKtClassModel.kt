/*
 * Builds a Kotlin file template from the given text, prefixed by a package line taken from the
 * editor model.
 */
package com.telsaria.ampsbb.ui

import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.impl.CustomFileTemplate

class SimpleKtClassModel(private val model: ClassEditorView.Model, private val templateText: String) {

    fun createTemplate(): FileTemplate = CustomFileTemplate("", "kt").apply {
        text = buildString {
            // A blank package name adds no package line, so the text starts directly with
            // templateText.
            model.packageName.takeIf { it.isNotBlank() }?.let { packageQName ->
                append("package $packageQName").append('\n')
                append('\n')
            }
            append(templateText)
        }
    }
}
