/*
 * Treats a class as a DTO when findEntityFromDto resolves an entity for it, then offers the DTO
 * action group plus an intention for adding an attribute to the entity.
 */
package com.telsaria.ampsbb.designer.dto

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.DesignerActionManager
import com.telsaria.ampjpb.action.creation.projection.AddAttributeToEntityIntention
import com.telsaria.ampjpb.util.findEntityFromDto
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement

class DtoDesignerActionManager : DesignerActionManager() {

    override fun isAvailable(psiElement: PsiElement): Boolean {
        // The type check short-circuits, so findEntityFromDto only ever receives a PsiClass.
        return psiElement is PsiClass && findEntityFromDto(psiElement) != null
    }

    override fun getActions(psiElement: PsiElement) = getActionsFromGroup(
        "com.telsaria.ampsbb.dto.designer.group"
    )

    override fun getIntentions(psiElement: PsiElement) = listOf(AddAttributeToEntityIntention(psiElement))
}
