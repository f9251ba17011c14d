/*
 * Hooks into palette category rendering and singles out the category named "Kafka", leaving the
 * given text renderer as it is; other categories pass through untouched.
 */
package com.telsaria.ampsbb.kafka

import com.telsaria.ampintellij.ui.toolwindow.palette.Category
import com.telsaria.ampintellij.ui.toolwindow.palette.CategoryCellRendererContributor
import com.telsaria.ampintellij.ui.toolwindow.palette.CategoryList

class KafkaCategoryCellRendererContributor : CategoryCellRendererContributor {

    override fun contribute(category: Category, textCellRenderer: CategoryList.TextCellRenderer) {
        when (category.name) {
            "Kafka" -> {
            }
        }
    }
}
