/*
 * Palette handler that offers either repository query methods or derived methods, depending on
 * isQuery. The title comes from the same flag, giving "Repository Query Method" or "Repository
 * Derived Method", and rows show captions without their category.
 */
package com.telsaria.ampjpb.action

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.JpaItemComponentsStore

open class RepositoryMethodActionHandler(
    val isQuery: Boolean = false
) : PaletteCodeInsightActionHandler() {

    override var isShowNameCategory: Boolean = false

    override fun getPaletteItems(): List<Item> {
        return if (isQuery) JpaItemComponentsStore.REPOSITORY_QUERY_METHODS else JpaItemComponentsStore.REPOSITORY_DERIVED_METHODS
    }

    override fun getPopupTitle(): String? {
        val methodType = if (isQuery) "Query" else "Derived"
        return "Repository $methodType Method"
    }
}
