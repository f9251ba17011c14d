/*
 * Runs the project's Amplicode explorer tool window and saves its tree state in the workspace
 * file. The IDE calls getState and loadState, which pass straight to a tree-state helper. That
 * helper reads the project view pane from the structure panel on every call. createStructurePanel
 * builds the panel and then restores the tree from any saved state. The toolbar has a registered
 * action group on the left and a fixed trial and welcome group on the right.
 * updateToolWindowAvailability waits for smart mode, then shows either this window or the DB
 * Connections window.
 */
package com.telsaria.ampsbb.ui.toolwindow

import com.telsaria.ampintellij.ui.structure.HProjectViewPane
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.ui.toolwindow.PluginToolWindowManager
import com.telsaria.ampjpb.ui.toolwindow.StructurePanel
import com.telsaria.ampjpb.ui.toolwindow.state.JpaToolWindowStateManager
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.structure.SbbProjectViewPane
import com.telsaria.ampsbb.structure.SbbToolWindowPanel
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.InvalidDataException
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.concurrency.annotations.RequiresEdt
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jdom.Element
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.ui.tree.TreeUtil

/**
 * The state is stored per workspace, and getStateRequiresEdt makes the platform call getState on
 * the event dispatch thread.
 */
@State(
    name = "AmplicodeExplorer",
    storages = [Storage(value = "\$PRODUCT_WORKSPACE_FILE$")],
    getStateRequiresEdt = true
)
class SpringToolWindowManager(project: Project, cs: CoroutineScope) :
    PluginToolWindowManager(project, cs), PersistentStateComponent<Element> {

    companion object {
        fun getInstance(project: Project): SpringToolWindowManager {
            return PluginToolWindowManager.getInstance(project) as SpringToolWindowManager
        }
    }

    /**
     * The pane is looked up again on each access, so before the structure panel exists the helper
     * sees a null pane.
     */
    private val treeStateManager = object : AmplicodeProjectViewPaneStateManager() {
        override val projectViewPane: HProjectViewPane? get() = structurePanel?.projectViewPane
    }

    override val toolBarActionPlace: String = "JpaStructureToolBar"
    override val toolBarGroupActionId: String = "com.telsaria.ampsbb.structure.toolbar"

    override fun getState(): Element = treeStateManager.getState()

    override fun loadState(parentNode: Element) = treeStateManager.loadState(parentNode)

    /**
     * A BorderLayout with a 5-pixel horizontal gap puts the registered toolbar group on the left
     * and the fixed actions on the right.
     */
    override fun createToolbar(targetComponent: JComponent?): JComponent {
        val panel = JPanel(BorderLayout(5, 0)).apply {
            val actionManager = ActionManager.getInstance()
            // The id must be registered as an ActionGroup, because the cast below throws for any
            // other action type and for null.
            val action = actionManager.getAction(toolBarGroupActionId)
            val leftActionToolbar = actionManager.createActionToolbar(
                toolBarActionPlace,
                action as ActionGroup,
                true
            )
            // Setting the target component gives the toolbar's actions the data context of the
            // tool window content.
            leftActionToolbar.targetComponent = targetComponent
            add(leftActionToolbar.component, BorderLayout.WEST)

            val rightPanel = buildRightPanel(targetComponent)
            add(rightPanel, BorderLayout.EAST)
        }
        return panel
    }

    /**
     * The right-hand toolbar uses the same place string as the left one, so both toolbars are
     * updated under one place.
     */
    private fun buildRightPanel(targetComponent: JComponent?): JComponent {
        val instance = ActionManager.getInstance()
        val actions = arrayOf<AnAction>(
            ProlongTrialToolbarAction(),
            Separator(),
            WelcomeAction()
        )
        val toolbar = instance.createActionToolbar(
            toolBarActionPlace,
            DefaultActionGroup(*actions),
            true
        )
        toolbar.targetComponent = targetComponent
        return toolbar.component
    }

    /**
     * Tree state loaded before the panel existed (nonAppliedState) takes priority; otherwise the
     * state the helper reports now is used.
     */
    override fun createStructurePanel(project: Project): StructurePanel {
        val panel = SbbToolWindowPanel(project)
        // Invalid stored data is ignored, so the panel opens with its default tree state.
        try {
            (treeStateManager.nonAppliedState ?: getState())?.let { panel.sbbProjectViewPane.readExternal(it) }
        } catch (_: InvalidDataException) {

        }
        return panel
    }

    /**
     * Returns early when the wrapper or its underlying IDE tool window has not been created yet.
     */
    @RequiresEdt
    fun updateToolWindowAvailability() {
        val toolWindow = getToolWindow(project) ?: return
        val ideToolWindow = toolWindow.toolWindow ?: return
        val dbConnectionsToolWindow = ToolWindowManager.getInstance(project)
            .getToolWindow("DB Connections")

        // smartReadAction suspends until indexing finishes and then runs the acceptability check
        // under a read lock; the window updates happen after that on the EDT.
        coroutineScope.launch(edtContext) {
            val isAcceptable = smartReadAction(project) {
                !ComponentVisibilityFilter.isNotAcceptable(project)
            }

            // For example, an acceptable project makes the DB window unavailable and this window
            // available; an unacceptable project without an Ultimate subscription makes only the
            // DB window available.
            dbConnectionsToolWindow?.setAvailable(!HProjectUtils.hasUltimateSubscription() && !isAcceptable)
            ideToolWindow.setAvailable(isAcceptable)
            refreshToolWindow()
        }
    }

    override fun onToolWindowShow(toolWindow: ToolWindow) {
        super.onToolWindowShow(toolWindow)
        // The tree is rebuilt only when the structure view is shown as its own tool window.
        if (toolWindow.id == structureToolWindowId) {
            val toolWindowState = JpaToolWindowStateManager.getInstance().currentState
            if (toolWindowState.isStructureSeparateToolWindow) {
                SbbProjectViewPane.updateTree(project)
            }
        }
    }

}

/**
 * Returns the on-screen point of the tree's selection, or null when there is no pane or no tree.
 */
val SpringToolWindowManager.selectedNodeRelativePoint: RelativePoint?
    get() = projectViewPane?.tree?.let { TreeUtil.getPointForSelection(it) }
