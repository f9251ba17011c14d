/*
 * Adds designer actions to the JPA entity line markers, both for entity classes and for their
 * persistent attributes. Each method resolves its smart pointer and returns an empty list if the
 * element is gone or of the wrong kind. Otherwise it puts a separator in front of the actions.
 */
package com.telsaria.ampjpb.jpa

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.DesignerActionManager
import com.intellij.jpa.JpaEntityLineMarkerActionsProvider
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.persistence.model.PersistentAttribute
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import com.intellij.psi.SmartPsiElementPointer

@Suppress("UnstableApiUsage")
class JpabLinemarkerActionsProvider : JpaEntityLineMarkerActionsProvider {

    override fun getAttributeActions(
        pointer: SmartPsiElementPointer<PsiElement>,
        secondPointer: SmartPsiElementPointer<PsiElement>,
        attribute: PersistentAttribute?
    ): Collection<AnAction> {
        // Only the first pointer decides the element; a field or a method resolves to a PsiMember.
        val psiMember = pointer.element as? PsiMember ?: return emptyList()
        return DesignerActionManager.getAllActions(psiMember).addSeparatorIfNotEmpty()
    }

    override fun getEntityActions(classPointer: SmartPsiElementPointer<PsiElement>): Collection<AnAction> {
        val pc = classPointer.element as? PsiClass ?: return emptyList()
        return DesignerActionManager.getAllActions(pc).addSeparatorIfNotEmpty()
    }

}
