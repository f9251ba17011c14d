/*
 * Builds a tool window showing database connections as a project-view-style tree, with a toolbar
 * above it. The factory puts one DbConnectionsToolWindowContent into the window; that panel
 * creates a DbConnectionsProjectViewPane whose tree root is an SbsDbConnectionSection. The toolbar
 * has an action group on the left and a welcome-screen link on the right. The panel forwards data
 * requests to the pane, and the toolbar targets the panel, so toolbar actions receive the pane's
 * data.
 */
package com.telsaria.ampsbb.ui.toolwindow

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.structure.SbbProjectViewPane
import com.telsaria.ampsbb.structure.domain.SbsDbConnectionSection
import com.telsaria.ampsbb.welcome.WelcomeScreenHelper
import com.intellij.ide.projectView.TreeStructureProvider
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.ProjectTreeStructure
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.ui.content.ContentFactory
import com.intellij.ui.jcef.JBCefApp
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import javax.swing.JComponent

class DbConnectionsToolWindowFactory : ToolWindowFactory {
    /**
     * Returning false means the tool window is not available by default when a project opens.
     */
    override fun shouldBeAvailable(project: Project): Boolean {
        return false
    }

    override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
        val toolWindowContent = DbConnectionsToolWindowContent(project)
        // The content has an empty display name and is not lockable; it is the only content this
        // factory adds.
        val content = ContentFactory.getInstance().createContent(toolWindowContent, "", false)
        toolWindow.contentManager.addContent(content)
    }

    private class DbConnectionsProjectViewPane(project: Project) : SbbProjectViewPane(project) {
        override fun getTitle(): String {
            return "DB Connections"
        }

        override fun getId(): String {
            return "dbConnections"
        }

        override fun createStructure(): ProjectTreeStructure {
            // The structure id matches getId, so the pane and its tree structure are known by the
            // same id.
            return object : ProjectTreeStructure(project, "dbConnections") {
                override fun createRoot(project: Project, settings: ViewSettings): AbstractTreeNode<*> {
                    return SbsDbConnectionSection(project, settings)
                }

                /**
                 * With no providers, nodes appear exactly as the SbsDbConnectionSection root
                 * builds them, without changes from registered tree structure providers.
                 */
                override fun getProviders(): List<TreeStructureProvider> {
                    return emptyList()
                }
            }
        }
    }

    /**
     * The first flag lays the panel out vertically, which places the toolbar above the content;
     * the second removes the border.
     */
    private class DbConnectionsToolWindowContent(private val project: Project) : SimpleToolWindowPanel(true, true) {
        private val dbConnectionsProjectViewPane = DbConnectionsProjectViewPane(project)

        init {
            add(dbConnectionsProjectViewPane.createComponent())
            setToolbar(createToolbar())
        }

        override fun uiDataSnapshot(sink: DataSink) {
            super.uiDataSnapshot(sink)
            // Adds the pane's own data to the sink, so actions whose target is this panel see the
            // pane's tree data as well as the panel's.
            DataSink.uiDataSnapshot(sink, dbConnectionsProjectViewPane)

        }


        private fun createToolbar(): JComponent {
            val toolbarPanel = BorderLayoutPanel(5, 0)
            toolbarPanel.addToLeft(leftActionsToolbarComponent)
            toolbarPanel.addToRight(welcomeScreenLink)
            return toolbarPanel
        }

        /**
         * Each access builds a new toolbar; createToolbar reads it only once.
         */
        private val leftActionsToolbarComponent: JComponent
            get() {
                val actionManager = ActionManager.getInstance()
                // The cast throws if this id is not registered as an ActionGroup.
                val actionGroup = actionManager.getAction("com.telsaria.ampsbb.dbConnections") as ActionGroup
                val toolbar = actionManager.createActionToolbar("JpaStructureToolBar", actionGroup, true)
                // Targeting this panel makes the actions take their data context from it, and
                // uiDataSnapshot above adds the pane's data to that context.
                toolbar.targetComponent = this
                return toolbar.component
            }

        private val welcomeScreenLink: JComponent
            get() {
                val welcomeLink = LinkLabel<Unit>(SpringBundle.message("welcome.toolbar.link.title"), null)
                welcomeLink.setListener({ _: LinkLabel<Unit>?, _: Unit? ->
                    if (JBCefApp.isSupported()) {
                        WelcomeScreenHelper(project).showWelcomeScreen()
                    } else {
                        HNotificationManager.getInstance(project)
                            .showNotification("JCEF is not supported on this system", NotificationType.ERROR)
                    }
                }, welcomeLink.linkData)
                welcomeLink.setBorder(JBUI.Borders.empty(0, 5))
                return welcomeLink
            }
    }
}
