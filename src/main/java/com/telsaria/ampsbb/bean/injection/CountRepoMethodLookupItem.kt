/*
 * Lookup item that offers a "count" method for a repository class, shows the count icon, and hands
 * method creation to a CountRepositoryMethodActionHandler.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.JpaIcons
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import javax.swing.Icon

open class CountRepoMethodLookupItem(repositoryClass: PsiClass) : NewRepoMethodLookupItem(repositoryClass) {

    public override val icon: Icon = JpaIcons.SpringData.Count

    override fun getLookupString(): String =
        "count"

    /**
     * The repository class and the created-method callback are passed unchanged to the new
     * handler.
     */
    override fun createRepositoryMethodActionHandler(repoClass: PsiClass,
                                                     methodCreatedHandler: (PsiMethod?, PsiClass?) -> Unit): RepositoryMethodActionHandler {
        return CountRepositoryMethodActionHandler(repoClass, methodCreatedHandler)
    }
}
