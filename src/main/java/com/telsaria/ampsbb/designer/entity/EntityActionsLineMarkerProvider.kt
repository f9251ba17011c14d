/*
 * Adds a class gutter marker with entity actions, using the platform persistence entity icon and
 * the entity action label.
 */
package com.telsaria.ampsbb.designer.entity

import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.designer.PsiClassActionsLineMarkerProvider
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import javax.swing.Icon

class EntityActionsLineMarkerProvider : PsiClassActionsLineMarkerProvider() {
    override fun getName(): String {
        return SpringBundle.message("gutter.icon.show.actions", "Entity")
    }

    override fun isAvailable(psiElement: PsiClass): Boolean {
        // Both conditions must hold; EntityUtil.isEntity runs first, so the subscription lookup
        // happens only for entity classes.
        return EntityUtil.isEntity(psiElement) && !HProjectUtils.hasUltimateSubscription()
    }

    override fun getIcon(): Icon {
        return AllIcons.Javaee.PersistenceEntity
    }

    /**
     * Overrides the base visibility hook so the marker is hidden for any project and module that
     * HProjectUtils.isJpaProject rejects; module may be null here.
     */
    override fun isVisibleForModule(project: Project, module: Module?) =
        HProjectUtils.isJpaProject(project, module)
}
