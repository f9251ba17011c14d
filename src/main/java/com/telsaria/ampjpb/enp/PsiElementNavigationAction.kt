/*
 * Navigates to a PSI element from a menu action and holds the element through a smart pointer, so
 * the action can outlive edits to the file.
 */
package com.telsaria.ampjpb.enp

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.util.PsiNavigateUtil
import javax.swing.Icon

class PsiElementNavigationAction(
    element: PsiElement,
    text: String,
    val icon: Icon = element.getIcon(0)
) : AnAction(text, null, icon) {

    /**
     * A smart pointer survives reparsing, unlike a raw PsiElement reference kept across edits.
     */
    private val elementPointer: SmartPsiElementPointer<PsiElement> = SmartPointerManager.createPointer(element)

    override fun actionPerformed(e: AnActionEvent) {
        // If the element has been deleted or can no longer be restored, the pointer yields null
        // and nothing happens.
        elementPointer.element?.let { PsiNavigateUtil.navigate(it) }
    }

}
