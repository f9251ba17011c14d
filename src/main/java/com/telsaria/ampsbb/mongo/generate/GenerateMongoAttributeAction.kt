/*
 * Adds a generate action for MongoDB documents that shows a popup of palette items, with attribute
 * items and audit items offered together. Whether the action applies to a class is decided by
 * `MongoBaseGenerateAction`.
 */
package com.telsaria.ampsbb.mongo.generate

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.action.PaletteCodeInsightActionHandler
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampsbb.palette.mongo.MongoPaletteContributor

class GenerateMongoAttributeAction : MongoBaseGenerateAction(MyCodeInsightActionHandler()) {

    private class MyCodeInsightActionHandler : PaletteCodeInsightActionHandler() {

        /**
         * List concatenation keeps the attribute items before the audit items.
         */
        override fun getPaletteItems(): List<Item> = MongoPaletteContributor.ATTRIBUTE_ITEMS + MongoPaletteContributor.AUDIT_ITEMS

        override fun getPopupTitle(): String = "MongoDB Attribute"

        /**
         * Turns off the name category for this popup.
         */
        override var isShowNameCategory: Boolean = false
    }

    override fun getSpecificPresentableName(): String = EntityResourceBundle.message("add.mongo.attribute")
}
