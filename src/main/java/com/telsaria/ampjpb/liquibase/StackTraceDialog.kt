/*
 * A dialog that displays a given stack trace string in the IDE's stack-trace editor panel, under a
 * title supplied by the caller.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.project.Project
import com.intellij.unscramble.AnalyzeStacktraceUtil
import javax.swing.JComponent

class StackTraceDialog(
        project: Project,
        private val stackTrace: String,
        dialogTitle: String
) : HDialogWrapper(project) {

    /**
     * The title is set before init(), which builds the content through createCenterPanel.
     */
    init {
        title = dialogTitle

        init()
    }

    override fun createCenterPanel(): JComponent {
        // The panel is tied to the dialog's disposable, so it is released along with the dialog.
        val editorPanel = AnalyzeStacktraceUtil.createEditorPanel(project, disposable)
        editorPanel.text = stackTrace
        return editorPanel
    }
}
