/*
 * Supplies designer actions for entity classes: the entity action group plus two intentions built
 * for the selected class, one exposing user storage and one showing the inspector popup.
 */
package com.telsaria.ampsbb.designer.entity

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.DesignerActionManager
import com.telsaria.ampjpb.action.ShowInspectorPopupIntention
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampsbb.intention.security.ExposeUserStorageIntension
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement

class EntityDesignerActionManager : DesignerActionManager() {

    /**
     * Unlike EntityActionsLineMarkerProvider, availability here ignores the subscription state and
     * depends only on EntityUtil.isEntity.
     */
    override fun isAvailable(psiElement: PsiElement) = psiElement is PsiClass && EntityUtil.isEntity(psiElement)

    override fun getActions(psiElement: PsiElement) = getActionsFromGroup(
        "com.telsaria.ampsbb.entity.designer.group"
    )

    override fun getIntentions(psiElement: PsiElement) = listOf<IntentionAction>(
        ExposeUserStorageIntension(psiElement),
        ShowInspectorPopupIntention(psiElement),
    )
}
