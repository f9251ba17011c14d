/*
 * Opens the welcome screen for the event's project, and is shown and enabled only while a plugin
 * descriptor can be found.
 */
package com.telsaria.ampsbb.welcome.action

import com.telsaria.ampintellij.CommonIcons
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.welcome.WelcomeScreenHelper
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class WelcomeScreenOpenAction : AnAction(CommonIcons.PluginIcon) {
    override fun actionPerformed(e: AnActionEvent) {
        // With no project in the event, nothing happens.
        e.project?.let { project ->
            WelcomeScreenHelper(project).showWelcomeScreen()
        }
    }

    override fun update(e: AnActionEvent) {
        e.presentation.setEnabledAndVisible(HProjectUtils.getPluginDescriptor() != null)
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
