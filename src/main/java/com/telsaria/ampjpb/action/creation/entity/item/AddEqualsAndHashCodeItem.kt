/*
 * Palette item that generates equals and hashCode in the open editor of a class-owning file,
 * delegating the generation to a handler that subclasses may replace.
 */
package com.telsaria.ampjpb.action.creation.entity.item

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.action.creation.entity.JpabGenerateEqualsAndHashCodeHandler
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.findExistingEditor
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiFile
import javax.swing.Icon

open class AddEqualsAndHashCodeItem(icon: Icon) : Item("Utilities", icon) {
  override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
    if (psiFile !is PsiClassOwner) return
    val equalsAndHashCodeHandler = getEqualsAndHashCodeHandler(insertToCaretPosition)
    // The editor lookup is wrapped in a read action; if the file has no open editor, nothing is
    // generated.
    val editor = ReadAction.compute<Editor?, RuntimeException> { psiFile.findExistingEditor() } ?: return
    equalsAndHashCodeHandler.invoke(project, editor, psiFile)
  }

  /**
   * Override point where subclasses can return a differently configured handler.
   */
  protected open fun getEqualsAndHashCodeHandler(insertToCaretPosition: Boolean): JpabGenerateEqualsAndHashCodeHandler {
    return JpabGenerateEqualsAndHashCodeHandler(insertToCaretPosition)
  }

  override fun getCaption(): String = EntityResourceBundle.message("JpaPalette.equalsAndHashCode")
}
