/*
 * Puts a gutter icon on classes that RepositorySearch identifies as repositories, but only when
 * HProjectUtils reports no Ultimate subscription. Its action list adds to the base provider's
 * actions. When the repository's domain class can be resolved to a concrete class, a navigation
 * action to that class is appended.
 */
package com.telsaria.ampsbb.designer.repository

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.enp.PsiElementNavigationAction
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.designer.PsiClassActionsLineMarkerProvider
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiTypeParameter
import javax.swing.Icon

class RepositoryActionsLineMarkerProvider : PsiClassActionsLineMarkerProvider() {

    override fun isAvailable(psiElement: PsiClass): Boolean {
        // Both conditions must hold, so with an Ultimate subscription no repository gets this
        // icon.
        return RepositorySearch.isRepository(psiElement) && !HProjectUtils.hasUltimateSubscription()
    }

    override fun getName(): String {
        return SpringBundle.message("gutter.icon.show.actions", "Repository")
    }

    override fun getIcon(): Icon? {
        return JpaIcons.SpringData.Repository
    }

    override fun getActions(psiElement: PsiClass): List<AnAction> {
        // The base actions are added first, so the domain-class navigation, when present, is
        // always the last entry.
        return buildList {
            addAll(super.getActions(psiElement))

            val project = psiElement.project
            val repositorySearch = RepositorySearch.getInstance(project)
            val domainClass = repositorySearch.getDomainClass(psiElement)
            // A domain class that is a type parameter is a type variable, not a concrete entity,
            // so it gets no navigation action. A null class name becomes an empty string in the
            // action label.
            if (domainClass != null && domainClass !is PsiTypeParameter) {
                add(PsiElementNavigationAction(domainClass, EntityResourceBundle.message("go.to.domain.entity", domainClass.name ?: ""), AllIcons.Javaee.PersistenceEntity))
            }
        }
    }
}
