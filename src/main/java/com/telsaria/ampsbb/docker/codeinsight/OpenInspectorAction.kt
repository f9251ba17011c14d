/*
 * Brings up the plugin inspector for the current editor's file. If the inspector has content for
 * that file, it activates the tool window and focuses the inspector there. Otherwise it opens an
 * inspector popup, or focuses the inspector when the editor already carries popup data. It returns
 * quietly when the project, editor, PSI file or inspector is missing.
 */
package com.telsaria.ampsbb.docker.codeinsight

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.INSPECTOR_POPUP
import com.telsaria.ampjpb.ui.toolwindow.PluginToolWindowManager
import com.telsaria.ampjpb.util.psiFile
import com.telsaria.ampsbb.bean.navigation.editor
import com.telsaria.ampsbb.docker.DockerSpringBundle
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext

class OpenInspectorAction : AnAction() {

    init {
        // Reuses the inlay tooltip message as this action's text.
        templatePresentation.text = DockerSpringBundle.message("inspector.inlay.tooltip")
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val editor = e.editor ?: return

        val file = editor.psiFile ?: return

        val inspector = PluginToolWindowManager.getInstance(project)
            .getInspector(editor) ?: return

        if (inspector.isContentAvailable(file)) {
            PluginToolWindowManager.getToolWindow(project).let {
                // Focus is requested in the activate callback, after the window is shown, and the
                // inspector is looked up again at that point instead of being reused.
                it?.toolWindow?.activate {
                    PluginToolWindowManager.getInstance(project)
                        .getInspector(editor)
                        ?.focusComponent
                        ?.requestFocus()
                }
            }
        } else {
            // With no INSPECTOR_POPUP data on the editor, the popup action is run; otherwise only
            // the inspector's focus component is asked for focus.
            if (editor.getUserData(INSPECTOR_POPUP) == null) {
                val dataContext = SimpleDataContext.builder()
                    .add(CommonDataKeys.PROJECT, project)
                    .build()
                // The built event carries only the project and the place "unknown"; no editor is
                // passed to the popup action.
                val event = AnActionEvent.createFromDataContext("unknown", null, dataContext)
                val showInspectorPopupAction = ActionManager.getInstance().getAction("com.telsaria.ampjpb.action.ShowInspectorPopup")
                // If that action is not registered, getAction returns null and nothing happens.
                showInspectorPopupAction?.actionPerformed(event)
            } else {
                inspector.focusComponent?.requestFocus()
            }
        }
    }
}
