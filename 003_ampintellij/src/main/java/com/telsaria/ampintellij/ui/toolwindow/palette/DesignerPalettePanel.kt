package com.telsaria.ampintellij.ui.toolwindow.palette

import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.psi.PsiFile

import javax.swing.JComponent

/**
 * A palette panel shown in the tool window for files it accepts.
 */
interface DesignerPalettePanel {
    fun isAvailableToolWindow(file: PsiFile): Boolean

    fun activate(editor: EditorEx?)

    fun getComponent(): JComponent
}
