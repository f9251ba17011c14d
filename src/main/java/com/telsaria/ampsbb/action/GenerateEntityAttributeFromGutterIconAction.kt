/*
 * Extends the entity generate action with a handler whose popup, titled Entity Attribute, lists
 * the sorted entity attribute palette items followed by three fixed items, with category names
 * hidden.
 */
package com.telsaria.ampsbb.action

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.PaletteCodeInsightActionHandler
import com.telsaria.ampjpb.action.creation.entity.EntityGenerateAction
import com.telsaria.ampjpb.ui.toolwindow.palette.JpaItemComponentsStore
import com.telsaria.ampjpb.ui.toolwindow.palette.item.AttributesFromDtoItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.re.ReColumnsItem
import com.telsaria.ampsbb.palette.audit.SpringAuditItem

/**
 * A new handler is built for each action instance and passed to the superclass constructor, so it
 * exists before the init block sets the icon.
 */
class GenerateEntityAttributeFromGutterIconAction : EntityGenerateAction(MyCodeInsightActionHandler()) {
    init {
        templatePresentation.icon = JpaIcons.Persistence.StandardBasic
    }

    private class MyCodeInsightActionHandler : PaletteCodeInsightActionHandler() {
        override fun getPopupTitle(): String = "Entity Attribute"

        /**
         * Sorted entity attribute items, followed by the fixed reverse-engineering, DTO and audit
         * items in that order.
         */
        override fun getPaletteItems(): List<Item> {
                // Only the store's items are sorted, so the three fixed items always stay last in
                // this order; sorted() returns a new list and leaves the store unchanged.
                return JpaItemComponentsStore.ENTITY_ATTRIBUTE_ITEMS.sorted() + listOf(
                    ReColumnsItem.INSTANCE,
                    AttributesFromDtoItem.INSTANCE,
                    SpringAuditItem.INSTANCE
                )
            }

        /**
         * Category names are not shown in the popup.
         */
        override var isShowNameCategory: Boolean = false
    }
}
