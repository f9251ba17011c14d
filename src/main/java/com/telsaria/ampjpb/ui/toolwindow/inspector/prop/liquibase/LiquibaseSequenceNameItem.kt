/*
 * Edits a sequence name attribute, with choices and navigation both drawn from the inherited
 * reference manager.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase

import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.ReferenceOptionsTableItem
import com.intellij.psi.PsiElement

class LiquibaseSequenceNameItem(model: LiquibaseXmlTagInspectorModel,
                                attrName: String) : LiquibaseAttributeValueItem(model, attrName), ReferenceOptionsTableItem {

    override fun getOptions(): LinkedHashSet<String> {
        // Unlike the other option items, no null entry is added; the linked set keeps the
        // manager's order and drops duplicate names.
        return referenceManager.getSequenceNames().toCollection(linkedSetOf())
    }

    override fun resolve(value: String): PsiElement? {
        return referenceManager.findSequenceBySequenceName(value)
    }

    override fun isStrict(): Boolean {
        return false
    }
}
