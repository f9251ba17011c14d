/*
 * Prepares the plugin tool window when a project opens and adds default shortcuts for two tool
 * windows. execute runs initToolWindow, which the module-root listener also calls, then registers
 * the shortcuts on the EDT. initToolWindow skips unit tests, LightEdit projects and projects the
 * visibility filter rejects, checked in a smart-mode read action.
 */
package com.telsaria.ampjpb.ui.toolwindow

import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.intellij.ide.actions.ActivateToolWindowAction
import com.intellij.ide.lightEdit.LightEdit
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.keymap.KeymapManager

class ToolWindowStartupActivity : ProjectActivity {
    /**
     * Shared across every execute call on this instance, so shortcut registration happens at most
     * once per instance.
     */
    private val wasStarted = AtomicBoolean(false)

    override suspend fun execute(project: Project) {
        initToolWindow(project)

        // Initialization still runs for every project; only the first call goes on to the shortcut
        // step.
        if (wasStarted.getAndSet(true)) return
        withContext(Dispatchers.EDT) {
            registerShortcutForToolWindow("Amplicode", "control alt X")
            registerShortcutForToolWindow("Amplicode Explorer", "control alt E")
        }
    }
}

internal suspend fun initToolWindow(project: Project) {
    if (ApplicationManager.getApplication().isUnitTestMode) return
    if (LightEdit.owns(project)) return

    val shouldIgnore = smartReadAction(project) { ComponentVisibilityFilter.isNotAcceptable(project) }

    if (shouldIgnore) {
        return
    }

    withContext(Dispatchers.EDT) {
        PluginToolWindowManager.getToolWindow(project)?.toolWindow?.contentManager // activate toolwindow manager
    }
}

internal fun registerShortcutForToolWindow(toolWindowTitle: String, keyboardShortcuts: String) {
    // Takes the first parsed shortcut, so the string must yield at least one.
    val shortcut = CustomShortcutSet.fromString(keyboardShortcuts).shortcuts[0]
    // Silently skipped when no keymap named $default exists.
    KeymapManager.getInstance().getKeymap("\$default")?.addShortcut(
        ActivateToolWindowAction.Manager.getActionIdForToolWindow(toolWindowTitle),
        shortcut
    )
}
