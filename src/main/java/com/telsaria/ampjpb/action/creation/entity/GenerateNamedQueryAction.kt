/*
 * An entity action that opens a palette of named-query items. It is offered only for classes that
 * pass the base class check and that EntityUtil treats as persistent entities. The nested handler
 * supplies the named-query palette items and the popup title, and turns the name category off. The
 * action itself sets its icon and its presentable name.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampintellij.msg.ToolWindowResourceBundle
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.AmplicodeDesignerActionPresentation
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.PaletteCodeInsightActionHandler
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.JpaItemComponentsStore
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.psi.PsiClass

class GenerateNamedQueryAction : EntityGenerateAction(MyCodeInsightActionHandler()), AmplicodeDesignerActionPresentation {

    init {
        templatePresentation.icon = JpaIcons.SpringData.FindCollection;
    }

    override fun isValidForClass(targetClass: PsiClass): Boolean {
        // Both checks must pass, so the base action's own rules still apply.
        return super.isValidForClass(targetClass) && EntityUtil.isPersistentEntity(targetClass)
    }

    override fun getSpecificPresentableName(): String = EntityResourceBundle.message("add.named.query");

    class MyCodeInsightActionHandler : PaletteCodeInsightActionHandler() {

        override fun getPaletteItems(): List<Item> = JpaItemComponentsStore.NAMED_QUERIES

        override fun getPopupTitle(): String {
            return ToolWindowResourceBundle.message("Palette.category.namedQuery")
        }

        override var isShowNameCategory = false
    }
}
