/*
 * Exposes opening the selected file in VS Code as an IDE action. It is shown only when the file
 * passes canSuggestToOpenInVsCode for the current project, and the actual launch is handed to
 * openInVsCode.
 */
package com.telsaria.ampsbb.frontend.vscode

import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys

class OpenInVsCodeAction : AnAction() {

    companion object {
        const val ID = "com.telsaria.ampsbb.frontend.OpenInVsCode"
    }

    /**
     * update runs on a background thread, so the file check does not block the UI thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
        // Without a project, the presentation is left as it was.
        val project = e.project ?: return
        // In the project view context menu, the label is shortened to just VS Code.
        if (e.place == ActionPlaces.PROJECT_VIEW_POPUP) {
            e.presentation.text = "VS Code"
        }
        // The action is hidden when the context has no virtual file.
        e.presentation.isEnabledAndVisible = e.getData(CommonDataKeys.VIRTUAL_FILE)
            ?.let { file -> file.canSuggestToOpenInVsCode(project) }
            ?: false
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val file = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
        file.openInVsCode(project)
    }
}
