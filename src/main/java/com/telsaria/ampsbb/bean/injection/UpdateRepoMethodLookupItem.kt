/*
 * Completion item shown as "update" with the Spring Data update icon; selecting it creates an
 * update-query handler for the repository.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.JpaIcons
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import javax.swing.Icon

/**
 * Lookup item that generates an update method in a repository class
 */
open class UpdateRepoMethodLookupItem(repositoryClass: PsiClass) : NewRepoMethodLookupItem(repositoryClass) {

    override val icon: Icon = JpaIcons.SpringData.Update

    override fun getLookupString(): String =
        "update"

    /**
     * A callback taking nullable parameters fits where non-null ones are expected, since function
     * parameter types are contravariant.
     */
    override fun createRepositoryMethodActionHandler(repoClass: PsiClass,
                                                     methodCreatedHandler: (PsiMethod?, PsiClass?) -> Unit
    ): RepositoryMethodActionHandler {
        return UpdateRepositoryMethodActionHandler(repoClass, methodCreatedHandler)
    }
}
