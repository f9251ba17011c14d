/*
 * Provides designer actions for members of entity classes: the attribute action group and three
 * intentions, for creating an index, an inverse attribute and a repository method, each built
 * around the selected element.
 */
package com.telsaria.ampsbb.designer.entity

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.DesignerActionManager
import com.telsaria.ampjpb.intention.CreateIndexByAttributeIntention
import com.telsaria.ampjpb.intention.CreateInverseAttributeIntention
import com.telsaria.ampjpb.intention.CreateRepositoryMethodIntention
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember

class EntityAttributeDesignerActionManager : DesignerActionManager() {

    /**
     * Only the containing class is checked, so any PsiMember of an entity qualifies whatever its
     * own annotations, and a member with no containing class yields false.
     */
    override fun isAvailable(psiElement: PsiElement) = psiElement is PsiMember &&
            psiElement.containingClass?.let {
                EntityUtil.isEntity(it)
            } ?: false

    override fun getActions(psiElement: PsiElement) = getActionsFromGroup(
        "com.telsaria.ampsbb.entity.attribute.designer.group",
    )

    override fun getIntentions(psiElement: PsiElement) = listOf<IntentionAction>(
        CreateIndexByAttributeIntention(psiElement),
        CreateInverseAttributeIntention(psiElement),
        CreateRepositoryMethodIntention(psiElement)
    )
}
