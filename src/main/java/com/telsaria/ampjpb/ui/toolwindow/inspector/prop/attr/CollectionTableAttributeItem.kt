/*
 * Shows the attribute's collection table name as a text property. The value is read from the
 * attribute's PSI model and written back through the attribute model it is given. An empty string
 * is the default.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project

/**
 * The `doGetValue` cast needs `attribute` to be an `EntityAttributePsi` at read time; a null
 * attribute would fail there.
 */
class CollectionTableAttributeItem(project: Project?, attribute: EntityAttributePsi?) : AttributeItem<String>(project, attribute) {

    override fun getName(): String {
        return EntityResourceBundle.message("AttributePropertiesPanel.collectionTable")
    }

    override fun doGetValue(): String? {
        return (model as EntityAttributePsi).collectionTable
    }

    override fun getDefaultValue(): String {
        return ""
    }

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: String?) {
        attributeModel.collectionTable = value
    }
}
