/*
 * Per-project service that relays application-wide message-bus events into this project. A state
 * switch goes to JpaToolWindowStateManager for this project, and a structure-mode change may
 * reveal the structure tool window.
 */
package com.telsaria.ampjpb.ui.toolwindow.state

import com.telsaria.ampjpb.config.ViewModeStateComponent
import com.telsaria.ampjpb.ui.toolwindow.PluginToolWindowManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

@Service(Service.Level.PROJECT)
class ProjectDesignerSwitcher(val project: Project) : Disposable {
    interface ProjectDesignerListener {
        fun switchState(stateId: String)

        fun switchStructureMode(prevMode: ViewModeStateComponent.StructureMode?, currMode: ViewModeStateComponent.StructureMode?)
    }

    companion object {
        val TOPIC = Topic.create("ProjectDesignerSwitcher", ProjectDesignerListener::class.java)
    }

    init {
        val application = ApplicationManager.getApplication()
        // The connection is tied to this service, so it is disposed together with it; every open
        // project's switcher receives each published event.
        application.messageBus.connect(this).subscribe(TOPIC, object : ProjectDesignerListener {
            override fun switchState(stateId: String) {
                JpaToolWindowStateManager.getInstance().switchState(project, stateId)
            }

            override fun switchStructureMode(prevMode: ViewModeStateComponent.StructureMode?, currMode: ViewModeStateComponent.StructureMode?) {
                // Acts only when entering Separate, for example Unified to Separate or null to
                // Separate; Separate to Separate does nothing.
                if ((currMode == ViewModeStateComponent.StructureMode.Separate) && (prevMode != ViewModeStateComponent.StructureMode.Separate)) {
                    // The work is deferred to the application's event thread, where the window is
                    // shown first and then refreshed.
                    application.invokeLater {
                        PluginToolWindowManager.getInstance(project)
                                .apply {
                                    showStructureToolWindow()
                                    refreshToolWindow()
                                }
                    }
                }
            }
        })
    }

    override fun dispose() {

    }
}
