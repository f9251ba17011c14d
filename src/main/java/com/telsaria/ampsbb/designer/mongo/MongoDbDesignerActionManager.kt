/*
 * Decides when the designer offers MongoDB actions: only for a PsiClass that PojoBeanUtils sees as
 * a MongoDB document. The actions come from a registered action group looked up by its id. The
 * single intention opens the inspector popup for the same element.
 */
package com.telsaria.ampsbb.designer.mongo

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.DesignerActionManager
import com.telsaria.ampjpb.action.ShowInspectorPopupIntention
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement

class MongoDbDesignerActionManager : DesignerActionManager() {

    override fun isAvailable(psiElement: PsiElement): Boolean {
        // Any element that is not a class returns false instead of failing the cast.
        val pc = psiElement as? PsiClass ?: return false
        return PojoBeanUtils.isMongoDocument(pc)
    }

    override fun getActions(psiElement: PsiElement): List<AnAction> {
        return getActionsFromGroup("com.telsaria.ampsbb.mongo.designer.group")
    }

    override fun getIntentions(psiElement: PsiElement): List<IntentionAction> {
        return listOf(ShowInspectorPopupIntention(psiElement))
    }
}
