/*
 * Narrows the repository method action to query methods. It builds its handler with true, changes
 * the icon, and adds a condition to the parent's availability check: the repository must manage a
 * JPA entity or extend the Blaze-Persistence EntityViewRepository.
 */
package com.telsaria.ampjpb.action

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.util.InheritanceUtil

class CreateRepositoryQueryAction : CreateRepositoryMethodAction(RepositoryMethodActionHandler(true)) {
    init {
        templatePresentation.icon = JpaIcons.SpringData.QueryMethod
    }

    override fun isValidForClass(targetClass: PsiClass): Boolean {
        val project = targetClass.project
        val repositorySearch = RepositorySearch.getInstance(project)
        // The domain class is looked up before the parent check runs, so this lookup happens even
        // for classes the parent would reject.
        val domainClass = repositorySearch.getDomainClass(targetClass)
        val isJpaEntity = EntityUtil.isEntity(domainClass)

        // Because the base type is given by name, this check needs no Blaze-Persistence classes on
        // the classpath.
        val isBlazePersistence = InheritanceUtil.isInheritor(targetClass,
                "com.blazebit.persistence.spring.data.repository.EntityViewRepository")

        // The parent's visibility, writability and repository conditions must hold as well.
        return super.isValidForClass(targetClass) && (isJpaEntity || isBlazePersistence)
    }

    override fun getSpecificPresentableName(): String = EntityResourceBundle.message("add.spring.repos.query.method")
}
