/*
 * Defines a repository method lookup item that offers "delete". It reuses the flow of
 * NewRepoMethodLookupItem and changes only the icon, the lookup string and the handler it creates.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.JpaIcons
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import javax.swing.Icon

open class DeleteRepoMethodLookupItem(repositoryClass: PsiClass) : NewRepoMethodLookupItem(repositoryClass) {

    override val icon: Icon = JpaIcons.SpringData.Delete

    override fun getLookupString(): String =
        "delete"

    /**
     * Builds the handler that supplies the delete method options and passes the created method on
     * to methodCreatedHandler.
     */
    override fun createRepositoryMethodActionHandler(repoClass: PsiClass, methodCreatedHandler: (PsiMethod?, PsiClass?) -> Unit): RepositoryMethodActionHandler {
        return DeleteRepositoryMethodActionHandler(repoClass, methodCreatedHandler)
    }

}
