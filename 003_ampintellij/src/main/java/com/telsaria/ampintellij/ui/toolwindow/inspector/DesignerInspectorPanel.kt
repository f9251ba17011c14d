package com.telsaria.ampintellij.ui.toolwindow.inspector

import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.psi.PsiFile

import javax.swing.JComponent

interface DesignerInspectorPanel {
    /**
     * Decides per file whether the inspector tool window applies.
     */
    fun isAvailableToolWindow(file: PsiFile): Boolean
    fun getFocusComponent(): JComponent?
    fun activate(editor: EditorEx?)
    fun getComponent(): JComponent
}
