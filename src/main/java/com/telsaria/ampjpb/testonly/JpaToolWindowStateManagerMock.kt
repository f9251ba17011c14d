/*
 * Test variant of the tool-window state manager, whose view pane factory returns a fresh
 * HProjectViewPane for the given project on each call.
 */
package com.telsaria.ampjpb.testonly

import com.telsaria.ampintellij.ui.structure.HProjectViewPane
import com.telsaria.ampjpb.ui.toolwindow.state.JpaToolWindowStateManager
import com.intellij.openapi.project.Project

class JpaToolWindowStateManagerMock : JpaToolWindowStateManager() {
    override fun createViewProjectPane(project: Project): HProjectViewPane { //only for tests
        return HProjectViewPane(project);
    }
}
