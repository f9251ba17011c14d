/*
 * On caret movement, schedules an inspector update for the editor through the project's
 * ToolWindowModelUpdater, passing true.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector

import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project

class JpaInspectorCaretListener(val project: Project) : JpaToolWindowCaretListener(project) {

    override fun updateToolWindow(editor: EditorImpl) {
        ToolWindowModelUpdater.getInstance(myProject).scheduleInspectorUpdate(editor, true)
    }
}
