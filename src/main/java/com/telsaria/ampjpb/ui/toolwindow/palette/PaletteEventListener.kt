/*
 * Logs a statistics event just before a palette item's action runs.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.register
import com.intellij.openapi.project.Project

object PaletteEventListener {
    /**
     * Records whether the action came from drag-and-drop, plus the item's class name, caption,
     * category, description and tooltip.
     */
    @JvmStatic
    fun beforePaletteActionPerformed(project: Project, item: Item, isDnD: Boolean) {
        Event.register(
            AmplicodeStatisticsEvents.PALETTE__ACTION, project,
            "is_dnd" to isDnD,
            "item.class" to item::class.qualifiedName,
            "item.caption" to item.caption,
            "item.category" to item.category,
            "item.description" to item.description,
            "item.tooltip" to item.tooltipText,
        )
    }
}
