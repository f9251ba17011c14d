/*
 * Defines an action that sets its own icon and text and, through its handler, offers a single
 * reverse-engineering columns palette item under a fixed popup title. The ID constant holds the
 * action's identifier string.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampjpb.action.PaletteCodeInsightActionHandler
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.re.ReColumnsItem
import com.intellij.icons.AllIcons

class CreateReverseEngineeringItemAction : EntityGenerateAction(MyInsightActionHandler()) {

    companion object {
        const val ID = "com.telsaria.ampjpb.action.creation.entity.CreateReverseEngineeringItemAction"
    }

    init {
        templatePresentation.icon = AllIcons.Nodes.DataSchema
        templatePresentation.text = EntityResourceBundle.message("entity.attribute.from.db")
    }

    class MyInsightActionHandler : PaletteCodeInsightActionHandler() {
        override fun getPaletteItems(): List<ReColumnsItem> {
            // The list always holds exactly one entry, ReColumnsItem.INSTANCE.
            return listOf(ReColumnsItem.INSTANCE)
        }

        override fun getPopupTitle(): String {
            return "Reverse Engineering"
        }
    }
}
