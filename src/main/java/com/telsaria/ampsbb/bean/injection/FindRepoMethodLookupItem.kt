/*
 * Offers a "find" completion entry for a repository class with the find-instance icon. It reuses
 * the new-repository-method item and hands method creation to FindRepositoryMethodActionHandler.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.JpaIcons
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import javax.swing.Icon

open class FindRepoMethodLookupItem(repositoryClass: PsiClass) : NewRepoMethodLookupItem(repositoryClass) {
  override val icon: Icon = JpaIcons.SpringData.FindInstance


  override fun getLookupString(): String {
    return "find"
  }

  override fun createRepositoryMethodActionHandler(
    repoClass: PsiClass,
    methodCreatedHandler: (PsiMethod?, PsiClass?) -> Unit
  ): RepositoryMethodActionHandler =
    FindRepositoryMethodActionHandler(repoClass, methodCreatedHandler)

}
