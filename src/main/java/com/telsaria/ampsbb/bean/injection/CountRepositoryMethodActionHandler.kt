/*
 * Repository method handler whose palette always has a plain count item and adds a query-based
 * count item only when isDomainQuerySupported returns true.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryItem
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod

class CountRepositoryMethodActionHandler(repoClass: PsiClass, methodCreatedHandler: (PsiMethod, PsiClass) -> Unit) :
        RepositoryMethodActionHandler(repoClass, methodCreatedHandler) {

    override fun getPaletteItems(): List<Item> {
        // COUNT always comes first in the list, and QUERY_COUNT, when it is present, comes second.
        val items = mutableListOf<RepositoryItem>(RepositoryItem(RepositoryItem.MethodType.COUNT))
        if (isDomainQuerySupported()) {
            items.add(RepositoryItem(RepositoryItem.MethodType.QUERY_COUNT))
        }
        return items
    }
}
