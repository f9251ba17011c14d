/*
 * Offers an "Add Entity Attribute" action from the palette that applies only to JDBC table
 * classes. The action delegates to a nested handler. That handler builds its popup from the JDBC
 * palette's attribute items followed by its audit items, under the title "Entity Attribute".
 */
package com.telsaria.ampsbb.jdbc.generate

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.AmplicodeDesignerActionPresentation
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.action.PaletteCodeInsightActionHandler
import com.telsaria.ampjpb.action.creation.JpaBaseGenerateAction
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.telsaria.ampsbb.palette.jdbc.JdbcPaletteContributor
import com.intellij.psi.PsiClass

class GenerateJdbcAttributeAction : JpaBaseGenerateAction(MyCodeInsightActionHandler()), AmplicodeDesignerActionPresentation {

    override fun getSpecificPresentableName(): String = "Add Entity Attribute"

    override fun isValidForClass(targetClass: PsiClass): Boolean {
        // All three checks must pass, and they short-circuit left to right: the project must pass
        // the visibility filter, the class's navigation element must be writable, and
        // PojoBeanUtils must recognise it as a JDBC table.
        return !ComponentVisibilityFilter.isNotAcceptable(targetClass.project) && targetClass.isNavigationElementWritable()
                && PojoBeanUtils.isJdbcTable(targetClass)
    }

    private class MyCodeInsightActionHandler : PaletteCodeInsightActionHandler() {
        /**
         * Turns off the name category that the base palette handler could otherwise show in this
         * popup.
         */
        override var isShowNameCategory = false

        override fun getPaletteItems(): List<Item> {
            // Plain list concatenation, so the attribute items come first and the audit items
            // follow in their own order.
            return JdbcPaletteContributor.ATTRIBUTE_ITEMS + JdbcPaletteContributor.AUDIT_ITEMS
        }

        override fun getPopupTitle(): String = "Entity Attribute"
    }
}
