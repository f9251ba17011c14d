/*
 * Lets other plugin parts supply palette and inspector panels for a given editor. Providers are
 * found per project through the designerPanelProvider extension point, and a provider may return
 * null for an editor.
 */
package com.telsaria.ampjpb.ui.toolwindow

import com.telsaria.ampintellij.ui.toolwindow.inspector.DesignerInspectorPanel
import com.telsaria.ampintellij.ui.toolwindow.palette.DesignerPalettePanel
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.AreaInstance
import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.intellij.openapi.project.Project

interface DesignerPanelProvider {

    fun getPalette(editor: Editor): DesignerPalettePanel?

    fun getInspector(editor: Editor): DesignerInspectorPanel?

    companion object {
        fun getProviders(project: Project): List<DesignerPanelProvider> {
            // The cast selects the overload that reads extensions registered at project level.
            return EP_NAME.getExtensions(project as AreaInstance)
        }

        private val EP_NAME = ProjectExtensionPointName<DesignerPanelProvider>("com.telsaria.ampjpb.designerPanelProvider")
    }
}
