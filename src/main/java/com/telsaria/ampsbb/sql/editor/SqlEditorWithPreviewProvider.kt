/*
 * Opens any file whose name ends in .sql in a SqlEditorWithPreview, which pairs the platform's
 * text editor for that file with a new, empty SqlDesignerEditor result pane. HIDE_DEFAULT_EDITOR
 * keeps the default editor from being shown beside it.
 */
package com.telsaria.ampsbb.sql.editor

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * Opens .sql files (the execution-result scratches among them) in the SQL editor, whose result pane
 * the executing actions fill.
 */
class SqlEditorWithPreviewProvider : FileEditorProvider {
    /**
     * The check is case-sensitive, so a file named Q.SQL is not taken.
     */
    override fun accept(project: Project, file: VirtualFile): Boolean = file.name.endsWith(".sql")

    override fun createEditor(project: Project, file: VirtualFile): FileEditor =
        SqlEditorWithPreview(TextEditorProvider.getInstance().createEditor(project, file) as TextEditor, SqlDesignerEditor())

    override fun getEditorTypeId(): String = "com.telsaria.ampsbb.sql.editor.SqlEditorWithPreview"

    override fun getPolicy(): FileEditorPolicy = FileEditorPolicy.HIDE_DEFAULT_EDITOR
}
