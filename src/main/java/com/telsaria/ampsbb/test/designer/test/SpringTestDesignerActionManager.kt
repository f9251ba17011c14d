/*
 * Offers designer actions and an inspector-popup intention for any class that the project's
 * SpringTestContextManager reports as a test class. Elements that are not classes are rejected.
 * The actions come from one fixed action group, and the intention list always holds a single
 * entry.
 */
package com.telsaria.ampsbb.test.designer.test

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.DesignerActionManager
import com.telsaria.ampjpb.action.ShowInspectorPopupIntention
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement

class SpringTestDesignerActionManager : DesignerActionManager() {

    override fun isAvailable(psiElement: PsiElement): Boolean {
        // Methods, fields and other non-class elements return false before the project service is
        // looked up.
        val psiClass = psiElement as? PsiClass ?: return false
        val project = psiClass.project

        return SpringTestContextManager.getInstance(project).isTestClass(psiClass)
    }

    override fun getActions(psiElement: PsiElement): List<AnAction> =
        getActionsFromGroup("com.telsaria.ampsbb.springtest.designer.group")

    override fun getIntentions(psiElement: PsiElement): List<IntentionAction> =
        listOf(ShowInspectorPopupIntention(psiElement))
}
