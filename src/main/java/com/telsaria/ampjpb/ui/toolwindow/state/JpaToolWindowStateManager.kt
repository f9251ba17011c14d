/*
 * Application service that holds the known tool-window states, resolves the active one from the id
 * persisted in AmplicodeApplicationStateComponent, and switches between them. Switching stores the
 * new id, then adds or removes the project-view pane for the given project. It also reopens that
 * project's selected editors so they rebuild against the new state.
 */
package com.telsaria.ampjpb.ui.toolwindow.state

import com.telsaria.ampintellij.ui.structure.HProjectViewPane
import com.telsaria.ampjpb.config.AmplicodeApplicationStateComponent
import com.telsaria.ampjpb.config.ViewModeStateComponent
import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.first
import kotlin.jvm.JvmStatic

abstract class JpaToolWindowStateManager {
    companion object {
        const val PROJECT_VIEW_PANE_ID = "amplicodeProjectView"

        @JvmStatic
        fun getInstance(): JpaToolWindowStateManager =
            ApplicationManager.getApplication().getService(JpaToolWindowStateManager::class.java)

        /**
         * The is-check matches subclasses, so a CustomJpaState also counts as default.
         */
        @JvmStatic
        fun isDefaultState() = (getInstance().currentState is DefaultJpaState)
    }

    /**
     * Insertion order matters here: the default state goes in first, and first() is the fallback
     * for any unknown id.
     */
    val states = linkedMapOf<String, JpaToolWindowState>()

    /**
     * Overrides of the create functions run here, during base-class construction, before a
     * subclass's own properties are initialized.
     */
    init {
        states[DefaultJpaState.ID] = createDefaultState()
        states[ProJpaState.ID] = ProJpaState()
        states[CustomJpaState.ID] = createCustomState()
    }

    val projectState: AmplicodeApplicationStateComponent = AmplicodeApplicationStateComponent.getInstance()

    val currentState: JpaToolWindowState
        get() = projectState.jpaToolWindowState
            .let {
                states[it] ?: states.first().value
            }

    protected open fun createDefaultState(): DefaultJpaState = DefaultJpaState()

    protected abstract fun createViewProjectPane(project: Project): HProjectViewPane

    protected open fun createCustomState(): CustomJpaState = CustomJpaState()

    fun switchState(project: Project, stateId: String) {
        // An unknown stateId falls back to the default state, and that state's id is what gets
        // persisted.
        val newState = states[stateId] ?: states.first().value
        projectState.jpaToolWindowState = newState.id

        refreshProjectViewPane(project)

        // Reopen the selected files so their editors pick up the new state
        invokeLater {
            val fileEditorManager = FileEditorManager.getInstance(project)
            val files = fileEditorManager.selectedEditors.mapNotNull { it.file }
            files.forEach {
                fileEditorManager.closeFile(it)
                fileEditorManager.openFile(it, false)
            }
        }
    }

    fun refreshProjectViewPane(project: Project) {
        val jpaToolWindowStateId = projectState.jpaToolWindowState
        val viewModeState = ViewModeStateComponent.getInstance().state

        // For example, Pro shows the pane, Custom shows it only in Project structure mode, and
        // Default never does.
        val isVisibleJpaProjectView = jpaToolWindowStateId == ProJpaState.ID ||
            (jpaToolWindowStateId == CustomJpaState.ID && viewModeState.structureMode == ViewModeStateComponent.StructureMode.Project)

        val projectView = ProjectView.getInstance(project)
        val existsJpaProjectViewPane = projectView.getProjectViewPaneById(PROJECT_VIEW_PANE_ID)

        // The pane is added only when absent and removed only when present, so repeated refreshes
        // never add a second pane.
        if (isVisibleJpaProjectView) {
            if (existsJpaProjectViewPane == null) {
                val projectPane: HProjectViewPane = createViewProjectPane(project)
                projectView.addProjectPane(projectPane)
            }
        } else if (existsJpaProjectViewPane != null) {
            projectView.removeProjectPane(existsJpaProjectViewPane)
        }
    }
}
