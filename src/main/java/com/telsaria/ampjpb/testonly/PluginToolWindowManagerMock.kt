/*
 * Test variant of the tool-window manager that passes the project and coroutine scope to the base
 * constructor. Its structure panel's projectViewPane getter builds a new HProjectViewPane on every
 * access instead of caching one.
 */
package com.telsaria.ampjpb.testonly

import com.telsaria.ampintellij.ui.structure.HProjectViewPane
import com.telsaria.ampjpb.ui.toolwindow.PluginToolWindowManager
import com.telsaria.ampjpb.ui.toolwindow.StructurePanel
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

class PluginToolWindowManagerMock(project: Project, cs: CoroutineScope) : PluginToolWindowManager(
    project,
    cs
) {
    override fun createStructurePanel(project: Project): StructurePanel {
        return object : StructurePanel() {
            override val projectViewPane: HProjectViewPane //only for tests
                get() = HProjectViewPane(project)
        }
    }
}
