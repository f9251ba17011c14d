/*
 * Decides which methods get a "Bean" actions gutter icon: a non-constructor method whose
 * containing class counts as a bean. The icon appears only when there is no Ultimate subscription
 * and the class is not a repository, MapStruct mapper or controller. The parent provider does the
 * marker work; this subclass only filters elements and supplies the label and icon.
 */
package com.telsaria.ampsbb.test.designer.test

import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.designer.PsiMethodActionsLineMarkerProvider
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import javax.swing.Icon

class BeanMethodActionsLineMarkerProvider : PsiMethodActionsLineMarkerProvider() {

    override fun isAvailable(psiElement: PsiMethod): Boolean {
        // Constructors never get the icon, even inside a bean class.
        if (psiElement.isConstructor) {
            return false
        }

        val containingClass = psiElement.containingClass ?: return false
        // Repositories, mappers and controllers are ruled out before isBean runs, so a class that
        // is one of these and also a bean still gets no icon here.
        return !HProjectUtils.hasUltimateSubscription() &&
                !RepositorySearch.isRepository(containingClass) &&
                !MapStructUtil.isMapStructMapper(containingClass) &&
                !BeanSearch.isController(containingClass) &&
                BeanSearch.isBean(containingClass)
    }

    override fun getName(): String =
        SpringBundle.message("gutter.icon.show.actions", "Bean")

    override fun getIcon(): Icon = SpringIcons.BeanClasses.beanIcon
}
