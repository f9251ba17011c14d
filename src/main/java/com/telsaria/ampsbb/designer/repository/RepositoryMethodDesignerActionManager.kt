/*
 * Supplies designer intentions for methods whose containing class RepositorySearch identifies as a
 * repository. It contributes no group actions and returns four intentions. The two JPQL extraction
 * intentions receive the element. The entity-graph intention and the delegate-to-target intention
 * are built without it.
 */
package com.telsaria.ampsbb.designer.repository

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.DesignerActionManager
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.intention.DefineEntityGraphIntention
import com.telsaria.ampjpb.intention.ExtractAndConfigureJpqlQueryIntention
import com.telsaria.ampjpb.intention.ExtractJpqlQueryIntention
import com.telsaria.ampsbb.intention.delegate.DelegateToTargetActionIntention
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod

class RepositoryMethodDesignerActionManager : DesignerActionManager() {

    override fun isAvailable(psiElement: PsiElement): Boolean {
        val method = psiElement as? PsiMethod ?: return false
        // A method with no containing class returns false, so no repository check is attempted.
        val containingClass = method.containingClass ?: return false
        return RepositorySearch.isRepository(containingClass)
    }

    override fun getActions(psiElement: PsiElement): List<AnAction> {
        return emptyList()
    }

    override fun getIntentions(psiElement: PsiElement): List<IntentionAction> {
        // The list order is the order in which the intentions are handed to the designer.
        return listOf(
            ExtractJpqlQueryIntention(psiElement),
            ExtractAndConfigureJpqlQueryIntention(psiElement),

            DefineEntityGraphIntention(),
            DelegateToTargetActionIntention()
        )
    }
}
