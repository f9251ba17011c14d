/*
 * Supplies the deployment inspector to the designer tool window and never supplies a palette.
 * getInspector returns the project's inspector only when the editor has a project, its document
 * resolves to a PSI file, and the inspector reports itself available for that file. Otherwise it
 * returns null.
 */
package com.telsaria.ampsbb.deployment.toolwindow

import com.telsaria.ampdepl.toolwindow.inspector.DeploymentInspector
import com.telsaria.ampjpb.ui.toolwindow.DesignerPanelProvider
import com.telsaria.ampintellij.ui.toolwindow.inspector.DesignerInspectorPanel
import com.telsaria.ampintellij.ui.toolwindow.palette.DesignerPalettePanel
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager

class DeploymentDesignerPanelProvider(project: Project) : DesignerPanelProvider {
    /**
     * Fetched once, from the project passed at construction, and reused for every editor.
     */
    private val inspector = DeploymentInspector.getInstance(project)

    override fun getPalette(editor: Editor): DesignerPalettePanel? = null

    override fun getInspector(editor: Editor): DesignerInspectorPanel? {
        return editor.project?.let {
            PsiDocumentManager.getInstance(it).getPsiFile(editor.document)
        }?.let { file ->
            inspector.takeIf { inspector.isAvailableToolWindowOnlyByFile(file) }
        }
    }
}
