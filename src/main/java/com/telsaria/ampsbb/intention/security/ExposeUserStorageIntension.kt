/*
 * Shows the user-storage action as an intention. It is offered only when the selected class is an
 * entity that inherits Spring Security's UserDetails and the element lies before the class's
 * opening brace.
 */
package com.telsaria.ampsbb.intention.security

import com.telsaria.ampjpb.intention.ActionIntentionWrapper
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.getSelectedClass
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.InheritanceUtil

class ExposeUserStorageIntension(val psiElement: PsiElement? = null) :
  ActionIntentionWrapper(ExposeUserStorageAction(),
      5
  ) {

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
    if (editor != null && file != null) {
      // An element passed to the constructor is used instead of the element at the caret.
      val element = psiElement ?: file.findElementAt(editor.caretModel.offset) ?: return false
      val selectedClass = file.getSelectedClass(editor) ?: return false
      return EntityUtil.isEntity(selectedClass)
          && InheritanceUtil.isInheritor(
          selectedClass,
          "org.springframework.security.core.userdetails.UserDetails"
      )
          && checkElementOffset(selectedClass, element)
    }
    return false
  }

  override fun checkElementOffset(psiClass: PsiClass, element: PsiElement): Boolean {

    // If the helper or the brace cannot be found, the check passes. Otherwise the element must
    // start before the brace: for example, with the brace at 120, an element at 40 passes and one
    // at 150 fails.
    return TemplateHelper.getInstance(psiClass)?.getLBrace(psiClass)?.let {
      it.textOffset > element.textOffset
    } ?: true
  }

}
