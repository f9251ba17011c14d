/*
 * Opens the Toolkit welcome screen on demand for the event's project; unlike the project-open
 * activity, it checks neither the session flag nor the opt-out setting itself.
 */
package com.telsaria.mcp.server.toolkitWelcome

import com.telsaria.ampintellij.CommonIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class ToolkitWelcomeScreenOpenAction : AnAction(CommonIcons.PluginIcon) {
    override fun actionPerformed(e: AnActionEvent) {
        // Does nothing when the event carries no project.
        val project = e.project ?: return
        ToolkitWelcomeScreenHelper(project).showToolkitWelcomeScreen()
    }

    /**
     * Update logic runs on a background thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
