/*
 * Pairs an entity generation action with a private palette handler: the action sets its icon and
 * presentable name, while the handler supplies the palette items and the popup title.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.AmplicodeDesignerActionPresentation
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.PaletteCodeInsightActionHandler
import com.telsaria.ampjpb.action.creation.entity.item.AddEqualsAndHashCodeItem
import com.telsaria.ampjpb.action.creation.entity.item.AddToStringItem
import com.telsaria.ampjpb.msg.EntityResourceBundle

/**
 * Palette action offering equals/hashCode and toString items for an entity.
 */
class GenerateUtilitiesAction: EntityGenerateAction(MyInsightActionHandler()), AmplicodeDesignerActionPresentation {

    /**
     * Uses the same icon as the equals/hashCode item that the handler lists first.
     */
    init {
        templatePresentation.icon = JpaIcons.Jpa.EqualsAndHashcode
    }

    override fun getSpecificPresentableName(): String {
        return EntityResourceBundle.message("add.jpa.utilities")
    }

    private class MyInsightActionHandler : PaletteCodeInsightActionHandler() {

        /**
         * A new list is built on every call, in this fixed order.
         */
        override fun getPaletteItems(): List<Item> {
            return listOf(
                    AddEqualsAndHashCodeItem(JpaIcons.Jpa.EqualsAndHashcode),
                    AddToStringItem(JpaIcons.Jpa.ToString)
            )
        }

        /**
         * Unlike the presentable name, this title is a fixed string rather than a resource bundle
         * message.
         */
        override fun getPopupTitle(): String {
            return "JPA Utilities"
        }

        /**
         * Starts off and changes only through the property setter.
         */
        override var isShowNameCategory = false
    }
}
