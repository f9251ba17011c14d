/*
 * Opens the platform's implementation popup for a method selected in the delegate method tree, or
 * for the element behind an entry in a combo box, instead of the element at the editor caret. Both
 * update and actionPerformed resolve that element from the component the event came from. They
 * wrap it as a smart pointer in a data context. update enables the action only when some session
 * factory accepts that context, and actionPerformed passes the context to performForContext.
 */
package com.telsaria.ampsbb.delegate.ui

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.PsiElementPointerDataContext
import com.telsaria.ampsbb.delegate.model.psi.PsiClassDelegateMethod
import com.intellij.codeInsight.hint.actions.ShowImplementationsAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import javax.swing.JComponent

class DelegateQuickPreviewAction : ShowImplementationsAction() {

    companion object {
        /**
         * Combo box renderers store a smart pointer to the element of the cell they are drawing
         * under this key, and preparePsiElementContext reads it back.
         */
        val PSI_RENDERER_ELEMENT = Key.create<SmartPsiElementPointer<PsiElement>>("DelegateQuickPreviewAction.renderer.psiElement")
    }

    override fun couldPinPopup(): Boolean = false

    override fun update(e: AnActionEvent) {
        if (isQuickPreviewAvailableFor(e)) {
            super.update(e)
        } else {
            e.presentation.isEnabled = false
        }
    }

    /**
     * Tries each session factory with the superclass's search flags, and the first non-null
     * session is enough; with no project or no resolvable element the action stays disabled.
     */
    private fun isQuickPreviewAvailableFor(e: AnActionEvent): Boolean {
        val project = e.project ?: return false
        val dataContext = preparePsiElementContext(e) ?: return false
        for (sessionFactory in getSessionFactories()) {
            val session = sessionFactory.createSession(
                dataContext,
                project,
                isSearchDeep,
                isIncludeAlwaysSelf
            )
            if (session != null)
                return true
        }

        return false
    }

    override fun actionPerformed(e: AnActionEvent) {
        val dataContext = preparePsiElementContext(e)
        if (dataContext != null) {
            performForContext(dataContext, true)
        }
    }

    /**
     * Only a tree node whose delegate method is a PsiClassDelegateMethod, or a combo box whose
     * renderer holds a live pointer, yields an element; anything else returns null, so the action
     * is disabled and actionPerformed does nothing.
     */
    private fun preparePsiElementContext(e: AnActionEvent): DataContext? {
        val component = e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT)
        val psiElement: PsiElement? = when (component) {
            is DelegateMethodsCheckBoxTree -> {
                (component.lastSelectedPathComponent as? DelegateMethodsCheckBoxTree.MethodCheckedTreeNode)?.let {
                    (it.delegateMethod as? PsiClassDelegateMethod)?.psiMethod
                }
            }
            is ComboBox<*> -> {
                ((component.renderer as? JComponent)?.getClientProperty(PSI_RENDERER_ELEMENT) as? SmartPsiElementPointer<*>)?.element
            }
            else -> null
        }
        // The event's own data context is passed on together with a fresh smart pointer to the
        // resolved element.
        return psiElement?.let {
            PsiElementPointerDataContext(e.dataContext, it.createSmartPointer())
        }
    }
}
