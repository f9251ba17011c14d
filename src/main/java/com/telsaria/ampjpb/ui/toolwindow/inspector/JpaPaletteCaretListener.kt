/*
 * A caret listener that refreshes the tool window by updating the palette through this project's
 * ToolWindowModelUpdater.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector

import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project

class JpaPaletteCaretListener(val project: Project) : JpaToolWindowCaretListener(project) {

    override fun updateToolWindow(editor: EditorImpl) {
        ToolWindowModelUpdater.getInstance(myProject).updatePalette(editor)
    }

}
