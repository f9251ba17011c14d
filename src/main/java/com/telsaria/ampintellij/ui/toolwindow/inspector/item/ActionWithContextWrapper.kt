/*
 * Binds an action to a fixed PSI element. Both update and actionPerformed rebuild the incoming
 * event with a data context that combines the original context and a pointer to that element. They
 * then delegate to the wrapped action.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.item

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

class ActionWithContextWrapper(psiElement: PsiElement, val action: AnAction) :
        AnAction({ action.templatePresentation.text }, action.templatePresentation.icon) {

    // Held as a smart pointer rather than the element itself, so it can be re-resolved after PSI
    // changes.
    val pointer: SmartPsiElementPointer<PsiElement> = SmartPointerManager.createPointer(psiElement)

    override fun actionPerformed(e: AnActionEvent) {
        val oldContext = e.dataContext
        val contextWrapper = PsiElementPointerDataContext(oldContext, pointer)
        val event = AnActionEvent(e.inputEvent, contextWrapper, e.place, e.presentation, e.actionManager, e.modifiers)
        action.actionPerformed(event)
    }

    override fun update(e: AnActionEvent) {
        val oldContext = e.dataContext
        val contextWrapper = PsiElementPointerDataContext(oldContext, pointer)
        val event = AnActionEvent(e.inputEvent, contextWrapper, e.place, e.presentation, e.actionManager, e.modifiers)
        action.update(event)
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
