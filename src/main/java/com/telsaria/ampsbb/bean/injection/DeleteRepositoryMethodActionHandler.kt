/*
 * Gives the palette items a delete repository method can be built from. A plain delete item is
 * always offered, and a query delete item is added when domain queries are supported.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryItem
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod

class DeleteRepositoryMethodActionHandler(repoClass: PsiClass, methodCreatedHandler: (PsiMethod, PsiClass) -> Unit)  : RepositoryMethodActionHandler(repoClass, methodCreatedHandler) {

    override fun getPaletteItems(): List<Item> {
        val items = mutableListOf<Item>(RepositoryItem(RepositoryItem.MethodType.DELETE))
        // When this is false, the list holds only the DELETE item.
        if (isDomainQuerySupported()) {
            items += RepositoryItem(RepositoryItem.MethodType.QUERY_DELETE)
        }
        return items
    }

}
