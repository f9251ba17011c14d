/*
 * Supplies palette items for classes recognised as JDBC tables. accepts finds the class under
 * editor focus and succeeds only when PojoBeanUtils.isJdbcTable confirms it. findItems then
 * returns the same fixed list whatever the session holds.
 */
package com.telsaria.ampsbb.palette.jdbc

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampjpb.model.NewAttributeType
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

open class JdbcPaletteContributor : PaletteContributor {

    companion object {
        /**
         * These items live in the companion, so every contributor instance shares the same
         * objects, listed in this display order.
         */
        val ATTRIBUTE_ITEMS: List<AddAttributeItem> = listOf(
                AddAttributeItem(NewAttributeType.AGGREGATE_REFERENCE),
                AddAttributeItem(NewAttributeType.ASSOCIATION),
                AddAttributeItem(NewAttributeType.BASIC),
                AddAttributeItem(NewAttributeType.EMBEDDED),
                AddAttributeItem(NewAttributeType.ENUM),
                AddAttributeItem(NewAttributeType.ID),
                AddAttributeItem(NewAttributeType.TRANSIENT)
        )
        /**
         * The version attribute is grouped under "Audit" together with the Spring JDBC audit item.
         */
        val AUDIT_ITEMS: List<Item> = listOf(
                AddAttributeItem(NewAttributeType.VERSION, "Audit"),
                SpringJdbcAuditItem()
        )
    }

    override fun accepts(session: PaletteModelResolveSession): Boolean {
        // When no class has focus, the contributor declines.
        val psiClass =
                EditorUtils.getFocusedPsiClass(session.psiFile, session.editor) ?: return false

        return PojoBeanUtils.isJdbcTable(psiClass)
    }

    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        // Seven attribute items come first, then the two audit items, nine in all.
        return ATTRIBUTE_ITEMS + AUDIT_ITEMS
    }

    override fun contributorType(): PaletteContributorModelType {
        return PaletteContributorModelType.JDBC
    }

    /**
     * Delegates unchanged to the superclass implementation.
     */
    public override fun updateOnPsiChange(psiFile: PsiFile, editor: Editor): Boolean {
        return super.updateOnPsiChange(psiFile, editor)
    }
}
