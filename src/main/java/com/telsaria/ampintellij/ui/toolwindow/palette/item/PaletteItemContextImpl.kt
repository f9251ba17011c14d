/*
 * Plain implementation of the palette item context; when no editor is passed, it looks one up for
 * the given file, and that lookup may yield null.
 */
package com.telsaria.ampintellij.ui.toolwindow.palette.item

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiEditorUtil

class PaletteItemContextImpl(
        override val project: Project,
        override val psiFile: PsiFile,
        override val insertToCaretPosition: Boolean,
        override val editor: Editor? = PsiEditorUtil.findEditor(psiFile)
) : PaletteItemContext
