/*
 * Supplies the palette items for creating an existence-check repository method. A plain EXISTS
 * item is always offered, and a QUERY_EXISTS item is added only when isDomainQuerySupported
 * reports support. All other behaviour comes from RepositoryMethodActionHandler.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryItem
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod

class ExistsRepositoryMethodActionHandler(
  repoClass: PsiClass,
  methodCreatedHandler: (PsiMethod, PsiClass) -> Unit
) : RepositoryMethodActionHandler(repoClass,methodCreatedHandler) {

  override fun getPaletteItems(): MutableList<Item> {
    return mutableListOf<Item>(
      RepositoryItem(RepositoryItem.MethodType.EXISTS)
    ).apply {
      if (isDomainQuerySupported()) {
        add(RepositoryItem(RepositoryItem.MethodType.QUERY_EXISTS))
      }
    }
  }
}
