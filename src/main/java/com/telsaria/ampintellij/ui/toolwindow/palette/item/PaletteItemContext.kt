/*
 * Bundles what a palette item's action needs: the project, the target file, the insertion mode and
 * an editor, which may be null.
 */
package com.telsaria.ampintellij.ui.toolwindow.palette.item

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

interface PaletteItemContext {
    val project: Project
    val psiFile: PsiFile
    val insertToCaretPosition: Boolean
    val editor: Editor?
}
