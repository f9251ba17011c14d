/*
 * Supplies the actions for the Spring gutter diagram menu of the class containing the given
 * element. Only Spring components, Spring Data repositories and MapStruct mappers get actions;
 * other classes, and elements outside any class, get an empty set.
 */
package com.telsaria.ampjpb.jpa

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.DesignerActionManager
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.util.InjectionUtils
import com.telsaria.ampjpb.util.getContainingClass
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.psi.PsiElement
import com.intellij.spring.diagram.SpringGutterDiagramActionProvider

class AmplicodeBeanActionProvider : SpringGutterDiagramActionProvider {

    override fun getOpenDiagramActions(psiElement: PsiElement): Set<AnAction> {
        val containingClass = psiElement.getContainingClass() ?: return emptySet()
        if (!InjectionUtils.isSpringComponent(containingClass)
                && !InjectionUtils.isSpringDataRepository(containingClass)
                && !MapStructUtil.isMapStructMapper(containingClass)
        ) {
            return emptySet()
        }

        // Kotlin's toSet keeps insertion order, so the separator added for a non-empty list stays
        // first.
        return DesignerActionManager.getAllActions(containingClass).addSeparatorIfNotEmpty().toSet()
    }

}
