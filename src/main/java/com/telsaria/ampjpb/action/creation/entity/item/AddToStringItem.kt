/*
 * Palette item that generates toString in the file's open editor through an overridable handler,
 * passing on whether output goes to the caret position.
 */
package com.telsaria.ampjpb.action.creation.entity.item

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.action.creation.entity.JpabGenerateToStringActionHandler
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.findExistingEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import javax.swing.Icon

open class AddToStringItem(icon: Icon) : Item("Utilities", icon) {
  override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
    // Without an open editor for the file the action does nothing; this item neither checks for a
    // class owner nor wraps the lookup in a read action.
    val editor = psiFile.findExistingEditor() ?: return
    val handler = getToStringActionHandler(insertToCaretPosition)
    handler.invoke(project, editor, psiFile)
  }

  protected open fun getToStringActionHandler(insertToCaretPosition: Boolean): JpabGenerateToStringActionHandler {
    return JpabGenerateToStringActionHandler(insertToCaretPosition)
  }

  override fun getCaption(): String = EntityResourceBundle.message("JpaPalette.toString")
}
