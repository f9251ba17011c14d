/*
 * Completion text field for entity attributes whose editor gets a line border with 3 pixels of
 * empty space inside at the top.
 */
package com.telsaria.ampjpb.ui

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.STextFieldWithCompletion
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.intellij.ui.JBColor
import javax.swing.BorderFactory

internal class TextFieldWithCompletionWithTopBorder(project: Project,
                                                    entityFqnSupplier: () -> String,
                                                    showHint: Boolean) :
        STextFieldWithCompletion(project, HEntityAttributeTextCompletionProvider(project, entityFqnSupplier), showHint) {

    override fun createEditor(): EditorEx {
        val editor = super.createEditor()
        // The compound border draws the line outside and puts the padding inside, so the text sits
        // 3 pixels below the top edge.
        editor.border = BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(JBColor.border()),
                BorderFactory.createEmptyBorder(3, 0, 0, 0))

        return editor
    }
}
