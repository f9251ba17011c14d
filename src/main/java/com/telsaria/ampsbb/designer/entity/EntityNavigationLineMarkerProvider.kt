/*
 * Adds a navigation gutter marker to persistence-model classes, a broader set than the entity
 * actions marker: JPA entities, Mongo documents, JDBC tables and MyBatis classes all qualify. For
 * a qualifying class, getActions binds a new ReferencesTreeNotificationAction to that class
 * through withPsi, and the base PsiClassActionsLineMarkerProvider presents it under the bean
 * navigation icon.
 */
package com.telsaria.ampsbb.designer.entity

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.withPsi
import com.telsaria.ampjpb.enp.ReferencesTreeNotificationAction
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampsbb.designer.PsiClassActionsLineMarkerProvider
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import javax.swing.Icon

class EntityNavigationLineMarkerProvider : PsiClassActionsLineMarkerProvider() {
    override fun getName(): String {
        return SpringBundle.message("gutter.icon.navigation.action", "Entity")
    }

    override fun getIcon(): Icon {
        return SpringIcons.Toolbar.beanNavigation
    }

    override fun isAvailable(psiElement: PsiClass): Boolean {
        // The checks short-circuit in order, so the PojoBeanUtils lookups run only for classes
        // that are not entities, each only after the earlier ones fail.
        return EntityUtil.isEntity(psiElement) ||
                PojoBeanUtils.isMongoDocument(psiElement) ||
                PojoBeanUtils.isJdbcTable(psiElement) ||
                PojoBeanUtils.isMyBatis(psiElement)
    }

    override fun getActions(psiElement: PsiClass): List<AnAction> {
        return listOf(ReferencesTreeNotificationAction()).withPsi(psiElement)
    }

    /**
     * Returning true means this hook excludes no file; which classes get the marker is decided by
     * isAvailable.
     */
    override fun isVisibleForPsiFile(psiFile: PsiFile) = true
}
