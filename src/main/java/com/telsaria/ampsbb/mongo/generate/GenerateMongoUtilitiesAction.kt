/*
 * Adds a generate action that offers only the MongoDB utility palette items in a popup. It is
 * available only on classes that `MongoBaseGenerateAction` accepts.
 */
package com.telsaria.ampsbb.mongo.generate

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.action.PaletteCodeInsightActionHandler
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampsbb.palette.mongo.MongoPaletteContributor

class GenerateMongoUtilitiesAction : MongoBaseGenerateAction(MyInsightActionHandler()) {

    override fun getSpecificPresentableName(): String = EntityResourceBundle.message("add.mongo.utilities")

    private class MyInsightActionHandler : PaletteCodeInsightActionHandler() {

        override fun getPaletteItems(): List<Item> = MongoPaletteContributor.UTILITIES_ITEMS

        override fun getPopupTitle(): String = "MongoDB Utilities"

        // Turns off the name category for this popup, the same as the attribute action does.
        override var isShowNameCategory = false
    }
}
