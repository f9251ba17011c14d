/*
 * Offers every table the reference manager reports as a choice, taking each entry's key as the
 * table name. A chosen name resolves to the element that owns that table.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase

import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.ReferenceOptionsTableItem
import com.intellij.psi.PsiElement

class ChooseTableNameItem(
    model: LiquibaseXmlTagInspectorModel,
    attrName: String
) : LiquibaseAttributeValueItem(model, attrName), ReferenceOptionsTableItem {

    override fun getOptions(): LinkedHashSet<String> = referenceManager.getAllTables().map { it.key }.toCollection(LinkedHashSet())

    override fun resolve(value: String): PsiElement? {
        return referenceManager.findTableOwnerElementByTableName(value)
    }

    override fun isStrict(): Boolean = false
}
