/*
 * Reports show and hide transitions of the plugin's two tool windows as TOOL_WINDOW analytics
 * events. stateChanged ignores every tool window whose id is not in amplicodeToolwindows. It keeps
 * the last known visibility per id in tw2visible and calls registerToolwindowEvent with "show" or
 * "hide".
 */
package com.telsaria.amplicode.analytics.impl.registrars

import com.telsaria.ampjpb.ui.toolwindow.PluginToolWindowManager
import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.register
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.openapi.wm.ex.ToolWindowManagerListener.ToolWindowManagerEventType

class ToolWindowEventsRegistrar(private val project: Project) : ToolWindowManagerListener {
    /**
     * Last seen visibility per tool window id, so that "show" is reported only on a change from
     * hidden to visible and repeated activations of an open window are not counted.
     */
    private val tw2visible = mutableMapOf<String, Boolean>()

    /**
     * Resolved lazily on the first state change, so the plugin tool window manager is looked up
     * only once per listener.
     */
    private val amplicodeToolwindows by lazy {
        PluginToolWindowManager.getInstance(project).let {
            setOf(it.structureToolWindowId, it.toolWindowId)
        }
    }

    override fun stateChanged(
        toolWindowManager: ToolWindowManager,
        toolWindow: ToolWindow,
        changeType: ToolWindowManagerEventType
    ) {
        val tw = toolWindow.id
        if (!amplicodeToolwindows.contains(tw))
            return
        when (changeType) {
            ToolWindowManagerEventType.ToolWindowAvailable -> {
                tw2visible[tw] = toolWindow.isVisible
            }

            ToolWindowManagerEventType.ActivateToolWindow -> {
                val visible = toolWindow.isVisible
                // a tool window seen for the first time is treated as already in its current state
                val wasVisible = tw2visible.getOrPut(tw) { visible }
                tw2visible[tw] = visible
                if (!wasVisible && visible)
                    registerToolwindowEvent(tw, "show")
            }

            ToolWindowManagerEventType.HideToolWindow -> {
                tw2visible[tw] = false
                // Hide is reported on every hide event, without checking the stored visibility.
                registerToolwindowEvent(tw, "hide")
            }

            else -> {}
        }
    }

    private fun registerToolwindowEvent(twId: String, eventType: String) {
        Event.register(
            AmplicodeStatisticsEvents.TOOL_WINDOW,
            project,
            "toolwindow.id" to twId,
            "toolwindow.event_type" to eventType
        )
    }
}
