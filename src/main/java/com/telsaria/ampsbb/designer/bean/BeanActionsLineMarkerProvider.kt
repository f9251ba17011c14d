/*
 * Supplies a class gutter marker for bean-like classes; the base class
 * PsiClassActionsLineMarkerProvider calls isAvailable for each class and uses getName and getIcon
 * for the marker it draws.
 */
package com.telsaria.ampsbb.designer.bean

import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.designer.PsiClassActionsLineMarkerProvider
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.CustomRepositoryUtils
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.psi.PsiClass

class BeanActionsLineMarkerProvider : PsiClassActionsLineMarkerProvider() {
    override fun getName() = SpringBundle.message("gutter.icon.show.actions", "Bean")

    override fun isAvailable(psiElement: PsiClass): Boolean {
        // The repository check means a class that RepositorySearch treats as a repository gets no
        // marker even when it is also a bean, and any true result from hasUltimateSubscription
        // suppresses the marker outright.
        return !HProjectUtils.hasUltimateSubscription() && !RepositorySearch.isRepository(psiElement) && (BeanSearch.isBean(psiElement)
                || MapStructUtil.isMapStructMapper(psiElement)
                || CustomRepositoryUtils.isCustomRepositoryImplementation(psiElement))
    }

    override fun getIcon() = SpringIcons.BeanClasses.beanIcon
}
