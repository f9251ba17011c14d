/*
 * Supplies column-name choices and navigation for one Liquibase attribute. The table is looked up
 * from the model's current tag and this attribute through the reference manager. That table's
 * attributes then give the options, and a typed value resolves to the matching member.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase

import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.ReferenceOptionsTableItem
import com.intellij.psi.PsiElement

class ChooseTableColumnNameItem(
    model: LiquibaseXmlTagInspectorModel,
    attrName: String
): LiquibaseAttributeValueItem(model, attrName), ReferenceOptionsTableItem {

    override fun getOptions(): LinkedHashSet<String> {
        // With no resolvable table the list is empty. Attributes without a column are dropped, and
        // duplicate names collapse while the manager's order is kept.
        val tableName = tableName ?: return linkedSetOf()
        return referenceManager.getTableAttributes(tableName)
                .mapNotNull { it.column }
                .toCollection(LinkedHashSet())
    }

    override fun resolve(value: String): PsiElement? {
        val tableName = tableName ?: return null
        return referenceManager.findAttributeMember(tableName, value)
    }

    /**
     * Recomputed on every read from the model's current tag, so tag edits are picked up without
     * caching.
     */
    val tableName: String?
        get() {
            val columnTag = model.tag
            return referenceManager.findTableNameRelevanceColumnTag(columnTag, attrName)
        }

    override fun isStrict(): Boolean = false
}
