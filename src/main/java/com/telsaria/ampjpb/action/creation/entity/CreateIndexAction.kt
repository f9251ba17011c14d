/*
 * Adds an action that offers index and unique-constraint palette items for a class. It is
 * available only when the base action accepts the class and EntityUtil treats it as a persistent
 * entity. The private handler supplies both items under one shared category and titles the popup
 * with the indexes category from ItemComponentsStore.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.AmplicodeDesignerActionPresentation
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.PaletteCodeInsightActionHandler
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.ItemComponentsStore
import com.telsaria.ampjpb.ui.toolwindow.palette.item.IndexItem
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.psi.PsiClass

class CreateIndexAction : EntityGenerateAction(MyInsightActionHandler()), AmplicodeDesignerActionPresentation {

    override fun getSpecificPresentableName(): String = EntityResourceBundle.message("add.index.or.constraint")

    init {
        templatePresentation.icon = JpaIcons.Jpa.Index
    }

    private class MyInsightActionHandler : PaletteCodeInsightActionHandler() {

        override fun getPaletteItems(): List<IndexItem> {
            val category = "Other"
            return listOf(
                    IndexItem(IndexItem.NewType.INDEX, category),
                    IndexItem(IndexItem.NewType.UNIQUE_CONSTRAINT, category)
            )
        }

        override fun getPopupTitle(): String? {
            return ItemComponentsStore.INDEXES_CATEGORY
        }
    }

    override fun isValidForClass(targetClass: PsiClass): Boolean {
        // Both checks must pass, and the base check runs first, so the entity check is skipped
        // whenever the base check fails.
        return super.isValidForClass(targetClass) && EntityUtil.isPersistentEntity(targetClass)
    }
}
