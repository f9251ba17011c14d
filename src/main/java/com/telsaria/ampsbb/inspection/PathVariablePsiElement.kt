/*
 * A fake, renameable element that stands for the name inside a @PathVariable attribute literal, so
 * that rename and find usages can target that text and navigation can jump to it.
 */
package com.telsaria.ampsbb.inspection

import com.intellij.ide.util.PsiNavigationSupport
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.RenameableFakePsiElement
import com.intellij.psi.util.PsiUtilCore
import javax.swing.Icon

class PathVariablePsiElement(
  val varName: String,
  val element: PsiElement,
  val range: TextRange,
  val annotation: PsiAnnotation
) : RenameableFakePsiElement(element) {
  override fun getName(): String = varName
  override fun getIcon(): Icon? = null
  override fun getTypeName(): String = "Path Variable"
  override fun getParent(): PsiElement = element
  override fun getTextRange(): TextRange = range
  /**
   * The literal's offset plus the range start: a literal at offset 120 with range 1..3 gives 121,
   * the first character after the opening quote.
   */
  override fun getTextOffset(): Int = parent.textOffset + range.startOffset
  override fun canNavigate(): Boolean = true
  override fun getTextLength(): Int = name.length
  override fun navigate(requestFocus: Boolean) {
    val virtualFile = PsiUtilCore.getVirtualFile(element) ?: return
    PsiNavigationSupport.getInstance().createNavigatable(project, virtualFile, textOffset).navigate(requestFocus)
  }
}
