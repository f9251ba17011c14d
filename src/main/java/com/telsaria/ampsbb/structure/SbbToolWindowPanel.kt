/*
 * Tool window panel hosting an SbbProjectViewPane. At construction it sets the pane's component as
 * its content and adds a toolbar created by PluginToolWindowManager. Data requests are routed to
 * the pane as well as to the panel.
 */
package com.telsaria.ampsbb.structure

import com.telsaria.ampintellij.ui.structure.HProjectViewPane
import com.telsaria.ampjpb.ui.toolwindow.PluginToolWindowManager
import com.telsaria.ampjpb.ui.toolwindow.StructurePanel
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.project.Project

class SbbToolWindowPanel(project: Project) : StructurePanel() {

    companion object {
        const val PLACE = "JpaStructureToolBar"
    }

    override val projectViewPane = SbbProjectViewPane(project)
    public val sbbProjectViewPane: SbbProjectViewPane
    get() = projectViewPane
    init {
        setContent(projectViewPane.createComponent())

        setToolbar(PluginToolWindowManager.getInstance(project).createToolbar(this))
    }

    override fun getData(dataId: String): Any? {
        // The pane answers first; the panel's own data is used only when the pane returns null.
        return projectViewPane.getData(dataId) ?: super.getData(dataId)
    }

    override fun uiDataSnapshot(sink: DataSink) {
        // The panel's data and the pane's data both go into the same sink, the panel's first.
        super.uiDataSnapshot(sink)
        DataSink.uiDataSnapshot(sink, projectViewPane)
    }
}
