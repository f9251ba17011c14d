/*
 * Shows SQL text in a read-only, multi-line editor with SQL file type highlighting, inside a
 * dialog whose only button is OK. Line separators are normalized before the text becomes an editor
 * document.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle.message
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.EditorTextField
import java.awt.Dimension
import javax.swing.Action
import javax.swing.JComponent

class SqlPreviewDialog(val text: String, project: Project) : HDialogWrapper(project) {
    init {
        title = message("ddl.preview")
        init()
    }

    /**
     * IntelliJ documents accept only \n separators, so the text is converted first. The two
     * trailing flags make the field read-only and multi-line.
     */
    override fun createCenterPanel(): JComponent =
        EditorTextField(
            EditorFactory.getInstance().createDocument(StringUtil.convertLineSeparators(text)),
            project,
            FileTypeManager.getInstance().findFileTypeByName("SQL"),
            true,
            false
        ).apply {
            preferredSize = Dimension(800, 600)
            // Runs when the editor is created. Moving the caret to offset 0 opens the view at the
            // start of the SQL.
            addSettingsProvider {
                it.isVerticalScrollbarVisible = true
                it.isHorizontalScrollbarVisible = true
                it.caretModel.moveToOffset(0)
            }
        }

    override fun getDimensionServiceKey(): String = SqlPreviewDialog::class.java.name
    override fun createActions(): Array<Action> {
        return arrayOf(
            okAction
        )
    }
}
