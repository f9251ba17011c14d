/*
 * An IDE action, shown with the plugin icon, that opens the What's New screen for the current
 * project through WhatsNewScreenHelper.
 */
package com.telsaria.ampsbb.whatsNew.action

import com.telsaria.ampintellij.CommonIcons
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.whatsNew.WhatsNewScreenHelper
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class WhatsNewScreenOpenAction : AnAction(CommonIcons.PluginIcon) {

    override fun actionPerformed(e: AnActionEvent) {
        // With no project in the event, the click does nothing.
        e.project?.let { WhatsNewScreenHelper(it).showWhatsNewScreen() }
    }

    override fun update(e: AnActionEvent) {
        e.presentation.setEnabledAndVisible(HProjectUtils.getPluginDescriptor() != null)
    }

    /**
     * Because update runs on a background thread, it must not touch Swing components.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
