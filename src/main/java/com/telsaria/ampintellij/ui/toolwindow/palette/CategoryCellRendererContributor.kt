/*
 * Declares an extension point through which contributors can adjust the text cell renderer used to
 * draw each palette category.
 */
package com.telsaria.ampintellij.ui.toolwindow.palette

import com.intellij.openapi.extensions.ExtensionPointName

interface CategoryCellRendererContributor {

    companion object {
        @JvmField
        val EP = ExtensionPointName.create<CategoryCellRendererContributor>("com.telsaria.ampintellij.palette.categoryCellRendererContributor")
    }

    fun contribute(category: Category, textCellRenderer: CategoryList.TextCellRenderer)
}
