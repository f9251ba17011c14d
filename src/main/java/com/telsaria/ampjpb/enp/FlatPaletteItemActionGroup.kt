/*
 * Palette action group that lists all items flat, grouped by category in first-appearance order,
 * with each category's actions followed by a separator.
 */
package com.telsaria.ampjpb.enp

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Separator
import javax.swing.Icon

class FlatPaletteItemActionGroup(text: String, items: List<Item>, icon: Icon = AllIcons.General.Add) : PaletteItemActionGroup(text, items, icon) {

    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
        val categories = items.groupBy { it.category }
        val result = mutableListOf<AnAction>()

        categories.keys.forEach { category ->
            categories[category]?.let { result.addAll(convertItemToActions(it)) }
            // A separator is added after every category, including the last, so categories A and B
            // yield A's actions, a separator, B's actions and a separator.
            result.add(Separator())
        }

        return result.toTypedArray()
    }
}
