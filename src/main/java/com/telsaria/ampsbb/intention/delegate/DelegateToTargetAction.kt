/*
 * Defines the delegate-to-target action, which wraps the selected class as a source and builds a
 * DelegateToTargetContext for it. When an editor is found, the method enclosing the caret is
 * placed in the context's pre-selected methods.
 */
package com.telsaria.ampsbb.intention.delegate

import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampsbb.delegate.DelegateToTargetContext
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.SmartDelegationExtension
import com.telsaria.ampsbb.delegate.model.psi.PsiClassDelegateMethod
import com.telsaria.ampsbb.delegate.model.psi.PsiClassMethodGroup
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.module.Module
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getUastParentOfType
import javax.swing.Icon

class DelegateToTargetAction(icon: Icon = SpringIcons.Delegate.delegateTo) :
        SmartDelegateAction(SpringBundle.message("delegate.to"), icon, false) {

    /**
     * Accepted when the provider registered for the source element's class accepts at least one
     * registered provider's delegateClass as a source and is available in actions for the false
     * flag; with no source element, or no provider for its class, the action is rejected.
     */
    override fun isAccepted(delegationContext: DelegationContext): Boolean {
        val source = delegationContext.source?.element ?: return false

        return SmartDelegationExtension.providers().any {
            val provider = SmartDelegationExtension.provider(source.javaClass)
            provider?.isAcceptedAsSource(it.delegateClass) == true && provider.isAvailableInActions(false)
        }
    }

    override fun delegateContext(event: AnActionEvent, module: Module, delegateElement: PsiDelegateClass): DelegationContext {
        val context = DelegateToTargetContext(module, delegateElement)

        val file = delegateElement.psiClass.containingFile

        // Uses the event's editor, else the first editor open on the class's file when it is a
        // TextEditor; gutter-icon events get no separate handling here.
        val editor = CommonDataKeys.EDITOR.getData(event.dataContext)
                ?: FileEditorManager.getInstance(module.project).getEditors(file.virtualFile).firstOrNull().let { (it as? TextEditor)?.editor }

        if (editor != null) {
            val elementAtCaret = EditorUtils.getElementAtCaret(editor)

            val psiMethod = elementAtCaret?.getUastParentOfType<UMethod>()?.javaPsi

            // With the caret outside any method the list is empty, so whenever an editor is found
            // preSelectedMethods is overwritten.
            val preSelected = when (psiMethod) {
                null -> emptyList()
                else -> listOf(
                        PsiClassDelegateMethod(
                                group = PsiClassMethodGroup(delegateElement.psiClass),
                                sourceClass = delegateElement.psiClass,
                                psiMethod = psiMethod
                        )
                )
            }

            context.preSelectedMethods = preSelected
        }

        return context
    }
}
