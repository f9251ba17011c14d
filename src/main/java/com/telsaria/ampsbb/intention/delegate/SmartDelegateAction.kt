/*
 * Base for the two smart delegate actions: the update step shows the action only when the selected
 * class, outside test roots, can be wrapped as a PsiDelegateClass and the subclass accepts the
 * resulting context. On execution the same lookups are repeated and a SmartDelegateDialog is
 * shown. After confirmation the generator writes the delegates inside one write command, records
 * the context as the last delegates and navigates to the last generated element.
 */
package com.telsaria.ampsbb.intention.delegate

import com.telsaria.ampintellij.licensing.sm.PftService
import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.isInTestRoot
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.action.SbbElementCreationAction
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.DelegationContextManager
import com.telsaria.ampsbb.delegate.SmartDelegateDialog
import com.telsaria.ampsbb.delegate.SmartDelegateGenerator
import com.telsaria.ampsbb.delegate.SmartDelegationExtension
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.delegate.model.psi.PsiElementPreview
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.util.PsiNavigateUtil
import javax.swing.Icon

abstract class SmartDelegateAction(text: String, icon: Icon?, private val isTarget: Boolean) : SbbElementCreationAction(text, icon) {

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    fun isTarget() = isTarget

    override fun getPremPlace() = PremPlace.DELEGATE

    override fun customUpdate(e: AnActionEvent, project: Project) {
        // Hidden by default; a file in a test root, no selected class, no module, an unwrappable
        // class or a rejected context each leave it hidden, while a missing file skips only the
        // test-root check.
        e.presentation.isEnabledAndVisible = false

        val file = ActionUtils.getPsiFile(e)
        if (file != null && file.isInTestRoot()) {
            return
        }

        val selectedClass = ActionUtils.getSelectedPsiClass(e) ?: return

        val module = selectedClass.module() ?: return

        val wrappedClass = wrapSelectedClass(selectedClass, isTarget) ?: return

        // The full context, including any caret lookups done by the subclass, is built on every
        // update.
        val delegationContext = delegateContext(e, module, wrappedClass)

        if (!isAccepted(delegationContext)) return

        e.presentation.isEnabledAndVisible = true
    }

    abstract fun isAccepted(delegationContext: DelegationContext): Boolean

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement>? {
        val selectedClass = ActionUtils.getSelectedPsiClass(event) ?: return null
        val module = selectedClass.module() ?: return null
        val wrappedClass = wrapSelectedClass(selectedClass, isTarget) ?: return null
        val delegateContext = delegateContext(event, module, wrappedClass)

        val dialog = SmartDelegateDialog(delegateContext)

        if (dialog.showAndGet()) {
            WriteCommandAction.runWriteCommandAction(project) {
                val elements = SmartDelegateGenerator.getInstance(project).delegate(dialog.context, dialog.selectedMethods(), false)

                // Called before the empty check, so it runs for every confirmed dialog even when
                // nothing was generated.
                PftService.getInstance().update(PremPlace.DELEGATE)

                // With no generated elements the last delegates are not updated and nothing is
                // navigated to.
                if (elements.isEmpty()) return@runWriteCommandAction

                DelegationContextManager.getInstance(project).updateLastDelegates(dialog.context)

                // Only PsiElementPreview results with a non-null psiElement count; the last such
                // element is navigated to.
                elements.filterIsInstance<PsiElementPreview>()
                        .mapNotNull { it.psiElement }
                        .lastOrNull()?.let {
                            PsiNavigateUtil.navigate(it)
                        }
            }
        }

        // Null is returned whether the dialog was confirmed or cancelled.
        return null
    }

    /**
     * Returns null when the extension's result is not a PsiDelegateClass, which hides the action
     * in update and ends createElements early.
     */
    protected fun wrapSelectedClass(psiClass: PsiClass, isTarget: Boolean): PsiDelegateClass? =
            SmartDelegationExtension.delegateClass(psiClass, isTarget) as? PsiDelegateClass

    abstract fun delegateContext(event: AnActionEvent, module: Module, delegateElement: PsiDelegateClass): DelegationContext
}
