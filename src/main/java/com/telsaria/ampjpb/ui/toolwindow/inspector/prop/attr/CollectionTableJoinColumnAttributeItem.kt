/*
 * Edits the name of an attribute's collection table join column, touching only the first join
 * column in the list. The row counts as valid only when the attribute has exactly one such column.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project

class CollectionTableJoinColumnAttributeItem(project: Project?, attribute: EntityAttributePsi?) : AttributeItem<String>(project, attribute) {

    override fun getName(): String {
        return EntityResourceBundle.message("AttributePropertiesPanel.collectionTableJoinColumn")
    }

    override fun doGetValue(): String? {
        // With no join columns this returns null instead of failing, because `firstOrNull` yields
        // null.
        return (model as EntityAttributePsi).collectionTableJoinColumns.firstOrNull()?.name
    }

    override fun getDefaultValue(): String {
        return ""
    }

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: String?) {
        // If there are no join columns, the safe call skips the assignment, so the value is
        // dropped without an error.
        attributeModel.collectionTableJoinColumns.firstOrNull()?.name = value
    }

    override fun isValid(): Boolean {
        // Zero or two or more join columns make the row invalid, because one name can't describe
        // them.
        return (model as EntityAttributePsi).collectionTableJoinColumns.size == 1
    }
}
