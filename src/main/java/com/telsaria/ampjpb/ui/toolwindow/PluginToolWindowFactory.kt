/*
 * Called by the platform for each tool window registered with this factory. Only the window whose
 * id equals the project manager's toolWindowId is filled here; any other window stays empty until
 * the manager's refresh fills it.
 */
package com.telsaria.ampjpb.ui.toolwindow

import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory

/**
 * Fills the plug-in's tool windows. The main window gets its structure and designer content from the
 * project's PluginToolWindowManager; the separate structure window gets its content from the manager's
 * refresh, so nothing is added to it here.
 */
class PluginToolWindowFactory : ToolWindowFactory, DumbAware {
    override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
        val manager = PluginToolWindowManager.getInstance(project)
        if (toolWindow.id == manager.toolWindowId) {
            manager.createToolWindowContent(toolWindow)
        }
    }
}
