/*
 * Wraps a platform TextEditor built on an empty in-memory file as a display-only preview. The text
 * changes only through setText. create builds and configures the editor, component exposes it for
 * layout, and dispose must be called to release it.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.command.undo.UndoUtil
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.testFramework.BinaryLightVirtualFile
import com.intellij.ui.components.JBScrollPane
import java.util.UUID
import javax.swing.JComponent

class PreviewTextEditor(val textEditor: TextEditor) {

    companion object {
        fun create(project: Project, fileExt: String): PreviewTextEditor {
            // A random UUID name avoids clashes between previews, and the extension lets the
            // platform pick the file type and highlighting.
            val tempSqlVirtualFile = BinaryLightVirtualFile(
                    UUID.randomUUID().toString() + "." + fileExt,
                    "".toByteArray()
            )
            tempSqlVirtualFile.isWritable = false
            // Undo is disabled so repeated setText calls leave no undo history on the preview.
            UndoUtil.disableUndoFor(tempSqlVirtualFile)

            // The cast throws if the provider returns an editor that is not a TextEditor.
            val tempEditor = TextEditorProvider.getInstance().createEditor(
                    project, tempSqlVirtualFile
            ) as TextEditor

            // Folding, line markers, gutter icons and indent guides are turned off to keep the
            // preview compact.
            tempEditor.editor.settings.apply {
                isFoldingOutlineShown = false
                isLineMarkerAreaShown = false
                isGutterIconsShown = false
                isIndentGuidesShown = false
            }

            (tempEditor.editor as? EditorEx)?.scrollPane?.let { if (it is JBScrollPane) it.run { statusComponent?.isVisible = false } }

            return PreviewTextEditor(tempEditor)
        }
    }

    val component: JComponent
        get() = textEditor.component

    /**
     * A null text clears the editor. The document's write protection is lifted only for the
     * replacement and then restored from the value read before it.
     */
    fun setText(text: String?) {
        val doc = textEditor.editor.document
        val prevWritable = doc.isWritable
        doc.isReadOnly = false
        // Changing a document needs write access, so the replacement runs inside a write action.
        WriteAction.run<Throwable> {
            doc.setText(text ?: "")
        }
        doc.isReadOnly = !prevWritable
    }

    fun dispose() = TextEditorProvider.getInstance().disposeEditor(textEditor)
}
