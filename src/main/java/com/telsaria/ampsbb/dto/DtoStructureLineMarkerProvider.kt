/*
 * Adds a gutter marker to classes for which findEntityFromDto finds an entity, offering a DTO
 * structure action bound to the marked class. The overrides give the base provider its name,
 * per-class availability check, icon and action list.
 */
package com.telsaria.ampsbb.dto

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.withPsi
import com.telsaria.ampjpb.util.findEntityFromDto
import com.telsaria.ampsbb.designer.PsiClassActionsLineMarkerProvider
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import javax.swing.Icon

class DtoStructureLineMarkerProvider : PsiClassActionsLineMarkerProvider() {
    override fun getName(): String = SpringBundle.message("gutter.icon.navigation.action", "DTO")

    override fun isAvailable(psiElement: PsiClass): Boolean {
        return findEntityFromDto(psiElement) != null
    }

    override fun getIcon(): Icon = SpringIcons.Toolbar.beanNavigation

    override fun getActions(psiElement: PsiClass): List<AnAction> {
        // A new action instance is built for each call and tied to the given class.
        return listOf(DtoStructureAction()).withPsi(psiElement)
    }

    /**
     * Every file qualifies here; filtering happens per class in isAvailable.
     */
    override fun isVisibleForPsiFile(psiFile: PsiFile): Boolean {
        return true
    }
}
