/*
 * Turns an AnAction into a high-priority editor intention whose text and icon come from the
 * action's presentation. To be available, the caret must be on an element of a selected entity
 * class and before that class's left brace. isAvailableForDomainEntity applies the same caret test
 * to domain entities for subclasses that override isAvailable. When ordered, it goes after the
 * inspector popup intention and otherwise leaves ordering to GutterIntentionAction.
 */
package com.telsaria.ampjpb.intention

import com.telsaria.ampjpb.action.ShowInspectorPopupIntention
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.getSelectedClass
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.impl.PresentationFactory
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.ui.EmptyIcon
import javax.swing.Icon

open class ActionIntentionWrapper(private val anAction: AnAction, order: Int) :
        GutterIntentionAction(anAction, order, EmptyIcon.ICON_16, "") {

    /**
     * Text and icon are each read from a new PresentationFactory on every call; a null value falls
     * back to an empty string or a 16-pixel empty icon.
     */
    override fun getText(): String {
        return PresentationFactory().getPresentation(anAction).text ?: ""
    }

    override fun getIcon(flags: Int): Icon {
        return PresentationFactory().getPresentation(anAction).icon ?: EmptyIcon.ICON_16
    }

    override fun getPriority(): PriorityAction.Priority {
        return PriorityAction.Priority.HIGH
    }

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        if (!super.isAvailable(project, editor, file)) {
            return false
        }
        // Both are taken as non-null once the superclass accepted the call; a null file or editor
        // throws NullPointerException here.
        file!!
        editor!!
        val element = file.findElementAt(editor.caretModel.offset) ?: return false
        val psiClass = file.getSelectedClass(editor) ?: return false

        return if (EntityUtil.isEntity(psiClass)) checkElementOffset(psiClass, element) else false
    }

    /**
     * Returns true when the caret element lies before the class's left brace, for example on an
     * annotation or the class header; with no helper or no brace found, any position passes.
     */
    open fun checkElementOffset(psiClass: PsiClass, element: PsiElement) : Boolean {
      val helper = TemplateHelper.getInstance(psiClass)
        helper?.getLBrace(psiClass)?.let {
            return it.textOffset > element.textOffset
        }
        return true
    }

    /**
     * A ShowInspectorPopupIntention always makes this compare greater, so this intention comes
     * after it; every other comparison is left to the superclass.
     */
    override fun compareTo(other: IntentionAction): Int {

        // The inspector popup intention is always placed before this one
        val placementAfter = when (other) {
            is ShowInspectorPopupIntention -> 1
                else -> 0
        }

        return if (placementAfter != 0) {
            placementAfter
        } else {
            super.compareTo(other)
        }
    }

    fun isAvailableForDomainEntity(editor: Editor?, file: PsiFile?): Boolean {
        file!!
        editor!!
        val element = file.findElementAt(editor.caretModel.offset) ?: return false
        val domainEntity = file.getSelectedClass(editor) ?: return false

        if (!PojoBeanUtils.isDomainEntity(domainEntity)) {
            return false
        }

        return checkElementOffset(domainEntity, element)
    }
}
