/*
 * A repository action handler whose palette offers exactly one choice, an update-query
 * RepositoryItem.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryItem
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod

class UpdateRepositoryMethodActionHandler(repoClass: PsiClass,
                                          methodCreatedHandler: (PsiMethod, PsiClass) -> Unit
) : RepositoryMethodActionHandler(repoClass, methodCreatedHandler) {

    /**
     * The base class routes this item to the repository's editor and file. A new list is built on
     * each call.
     */
    override fun getPaletteItems(): List<Item> =
         listOf(RepositoryItem(RepositoryItem.MethodType.QUERY_UPDATE))
}
