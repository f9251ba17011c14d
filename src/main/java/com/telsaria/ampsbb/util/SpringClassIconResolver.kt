/*
 * Picks a Spring icon for a class by testing repository, controller, service and application in
 * that order. The first test that passes decides the icon, and if none passes the generic bean
 * icon is used.
 */
package com.telsaria.ampsbb.util

import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampsbb.service.ControllerSearcher
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.psi.PsiClass
import javax.swing.Icon

object SpringClassIconResolver {

    fun icon(psiClass: PsiClass): Icon {
        return when {
            RepositorySearch.isRepository(psiClass) -> SpringIcons.BeanClasses.repositoryIcon
            ControllerSearcher.isController(psiClass) -> SpringIcons.BeanClasses.mvcIcon
            BeanSearch.isService(psiClass) -> SpringIcons.BeanClasses.serviceIcon
            BeanSearch.isApplication(psiClass) -> SpringIcons.BeanClasses.applicationIcon
            else -> SpringIcons.BeanClasses.beanIcon
        }
    }
}
