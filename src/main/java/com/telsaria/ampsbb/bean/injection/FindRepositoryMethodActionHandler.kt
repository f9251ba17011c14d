/*
 * Lists the finder method kinds offered when creating a repository method, passing everything else
 * to the base handler.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryItem
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod

/**
 * The repository class and the creation callback go unchanged to the base handler.
 */
class FindRepositoryMethodActionHandler(
  repoClass: PsiClass,
  methodCreatedHandler: (PsiMethod, PsiClass) -> Unit
) : RepositoryMethodActionHandler(repoClass, methodCreatedHandler) {


  /**
   * Single-instance and collection finders are always offered; their query-based counterparts only
   * when domain queries are supported.
   */
  override fun getPaletteItems(): MutableList<Item> {
    // The query finders are appended after the two plain finders, so they always come last.
    return mutableListOf<Item>(
      RepositoryItem(RepositoryItem.MethodType.FIND_INSTANCE),
      RepositoryItem(RepositoryItem.MethodType.FIND_COLLECTION)
    ).apply {
      if (isDomainQuerySupported()) {
        add(RepositoryItem(RepositoryItem.MethodType.QUERY_FIND_INSTANCE))
        add(RepositoryItem(RepositoryItem.MethodType.QUERY_FIND_COLLECTION))
      }
    }
  }
}
