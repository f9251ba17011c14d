/*
 * Decides when the designer offers repository actions: only for a PsiClass that RepositorySearch
 * identifies as a repository. Unlike the gutter provider, it does not check for a subscription.
 * The actions come from the repository designer group, and the one intention opens the inspector
 * popup for the element.
 */
package com.telsaria.ampsbb.designer.repository

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.DesignerActionManager
import com.telsaria.ampjpb.action.ShowInspectorPopupIntention
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement

class RepositoryDesignerActionManager : DesignerActionManager() {

    override fun isAvailable(psiElement: PsiElement): Boolean {
        // Any element that is not a class returns false instead of failing the cast.
        val pc = psiElement as? PsiClass ?: return false
        return RepositorySearch.isRepository(pc)
    }

    override fun getActions(psiElement: PsiElement): List<AnAction> {
        return getActionsFromGroup("com.telsaria.ampsbb.repository.designer.group")
    }

    override fun getIntentions(psiElement: PsiElement): List<IntentionAction> {
        return listOf(ShowInspectorPopupIntention(psiElement))
    }

}
