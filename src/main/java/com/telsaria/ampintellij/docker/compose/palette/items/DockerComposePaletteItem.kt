/*
 * Ranks Docker Compose palette items by where their category sits in a shared ordering list.
 */
package com.telsaria.ampintellij.docker.compose.palette.items

import com.telsaria.ampintellij.docker.compose.palette.DockerComposePaletteCategories
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import javax.swing.Icon

abstract class DockerComposePaletteItem(category: String, icon: Icon?) : Item(category, icon) {

    override fun getCategoryOrder(): Int {
            // Ranking follows list position: the first listed category returns 0 and the third
            // returns 2, with lower numbers placed earlier.
            val categoryIdx = DockerComposePaletteCategories.CATEGORIES_ORDER.indexOf(category)
            // categories missing from the order list go last
            return if (categoryIdx < 0) Integer.MAX_VALUE else categoryIdx
        }
}
