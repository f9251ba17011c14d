/*
 * Base palette item that wraps the three-argument action call in a single context object and
 * passes it to the context-based action that subclasses implement.
 */
package com.telsaria.ampintellij.ui.toolwindow.palette.item

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

import javax.swing.Icon

abstract class ItemBase @JvmOverloads constructor(category: String, icon: Icon? = null): Item(category, icon) {

    final override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        val context = PaletteItemContextImpl(project, psiFile, insertToCaretPosition)
        actionPerformed(context)
    }

    abstract fun actionPerformed(paletteItemContext: PaletteItemContext)
}
