/*
 * Defines the delegate-into-source action, which wraps the selected class as the target and builds
 * a DelegateIntoSourceContext for it. When the action starts from an editor rather than a gutter
 * icon, a caret on whitespace between class members becomes the anchor stored in the context.
 */
package com.telsaria.ampsbb.intention.delegate

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.isFromGutterIcon
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampsbb.delegate.DelegateIntoSourceContext
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.SmartDelegationExtension
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.createSmartPointer
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElement
import javax.swing.Icon

class DelegateIntoSourceAction(icon: Icon = SpringIcons.Delegate.delegateFrom) :
        SmartDelegateAction(SpringBundle.message("delegate.from"), icon, true) {

    /**
     * Accepted when some registered provider accepts the target element's class as a source and
     * reports itself available in actions for the true flag; a context without a target element is
     * rejected.
     */
    override fun isAccepted(delegationContext: DelegationContext): Boolean {
        val target = delegationContext.target?.element ?: return false

        return SmartDelegationExtension.providers().any { it.isAcceptedAsSource(target.javaClass) && it.isAvailableInActions(true) }
    }

    override fun delegateContext(event: AnActionEvent, module: Module, delegateElement: PsiDelegateClass): DelegationContext {
        val context = DelegateIntoSourceContext(module, delegateElement)

        if (event.isFromGutterIcon()) {
            return context
        }

        val file = delegateElement.psiClass.containingFile

        // Falls back to the first editor open on the class's file; if that first editor is not a
        // TextEditor, no other editor is tried and no anchor is set.
        val editor = CommonDataKeys.EDITOR.getData(event.dataContext)
                ?: FileEditorManager.getInstance(module.project).getEditors(file.virtualFile).firstOrNull().let { (it as? TextEditor)?.editor }

        if (editor != null) {
            val elementAtCaret = EditorUtils.getElementAtCaret(editor)

            // Any other caret position leaves the anchor unset.
            if (isWhitespaceInsideClass(elementAtCaret)) {
                context.anchor = elementAtCaret?.createSmartPointer()
            }
        }

        return context
    }
}

/**
 * True for whitespace between the members of a class: in Java it lies in the class itself, in
 * Kotlin in the class body.
 */
private fun isWhitespaceInsideClass(element: PsiElement?): Boolean {
    if (element !is PsiWhiteSpace) return false
    val parent = element.parent ?: return false
    return parent is PsiClass || parent.parent.toUElement() is UClass
}
