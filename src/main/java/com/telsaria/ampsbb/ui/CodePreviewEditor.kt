/*
 * Shows text with syntax highlighting inside a panel by hosting an IntelliJ editor as its only
 * child. The constructor builds the document, picks a colour scheme that matches the IDE theme and
 * strips editor decorations down to a plain preview. setText and getText both go through the
 * document that the editor shows. The editor lives until dispose releases it, so the owner must
 * dispose this panel.
 */
package com.telsaria.ampsbb.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.EditorGutterComponentEx
import com.intellij.openapi.fileEditor.impl.FileDocumentManagerBase
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.testFramework.LightVirtualFile
import com.intellij.ui.TextAccessor
import com.intellij.util.ui.StartupUiUtil
import com.intellij.util.ui.components.BorderLayoutPanel

/**
 * This class provides option to add code highlighting to JPanel.
 */
class CodePreviewEditor(
    val project: Project,
    text: String,
    editable: Boolean = false,
    langType: String = "java"
) : BorderLayoutPanel(), TextAccessor, Disposable {
    private val editorFactory = EditorFactory.getInstance()
    /**
     * Created once in init. It backs every read, write and release that follows.
     */
    private val editor: EditorEx

    init {
        val editorColorsManager = EditorColorsManager.getInstance()
        // Under Darcula the scheme is looked up by the name "Darcula". Otherwise the platform
        // default scheme name is used.
        val schemeName = if (StartupUiUtil.isUnderDarcula()) "Darcula" else EditorColorsScheme.getDefaultSchemeName()
        val eScheme = editorColorsManager.getScheme(schemeName)
        val document = editorFactory.createDocument(text)
        val file = LightVirtualFile()
        FileDocumentManagerBase.registerDocument(document, LightVirtualFile())
        val fileType = FileTypeManager.getInstance().getFileTypeByExtension(langType)
        // The last argument is the viewer flag. With the default editable = false, the editor is
        // read-only. The extension, "java" by default, selects the file type that drives
        // highlighting.
        editor = editorFactory.createEditor(document, project, fileType, !editable) as EditorEx
        editor.file = file
        editor.colorsScheme = eScheme
        val settings = editor.settings
        // Line numbers, gutter icons, marker area and indent guides are turned off, and no extra
        // columns or lines are added. Whitespace is shown, with a right margin at column 60.
        settings.isLineNumbersShown = false
        settings.isWhitespacesShown = true
        settings.isLineMarkerAreaShown = false
        settings.isIndentGuidesShown = false
        settings.additionalColumnsCount = 0
        settings.additionalLinesCount = 0
        settings.isRightMarginShown = true
        settings.rightMargin = 60
        settings.isGutterIconsShown = false
        settings.isIndentGuidesShown = false
        (editor.gutter as EditorGutterComponentEx).isPaintBackground = false
        addToCenter(editor.component)
    }

    /**
     * A new document is built and registered, and the text is also written into the document the
     * editor shows, so getText returns the new text.
     */
    override fun setText(text: String) {
        val document = editorFactory.createDocument(text)
        val file = LightVirtualFile()
        FileDocumentManagerBase.registerDocument(document, file)
        editor.file = file
        // Changing a document requires write access in IntelliJ, so the change runs as a write
        // command on the project.
        WriteCommandAction.runWriteCommandAction(project) { editor.document.setText(text) }
    }

    override fun getText(): String {
        return editor.document.text
    }

    override fun dispose() {
        // Editors made by EditorFactory must be released explicitly; otherwise they stay
        // registered after the panel is gone.
        EditorFactory.getInstance().releaseEditor(editor)
    }
}
