/*
 * Gives the attribute-overrides row, which is edited only through a dialog and shows no value of
 * its own. The edit button triggers actionPerformed, which opens the dialog seeded with the
 * current attribute. On confirm it replaces the model's overrides and commits the attribute
 * through commitAttribute.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.AttributeOverridesDialog
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.SdObjectModelItem
import com.intellij.openapi.project.Project

class AttributeOverridesItem(project: Project?, attribute: EntityAttributePsi?) :
    AttributeItem<Any>(project, attribute),
    SdObjectModelItem {

    override fun getName(): String {
        return EntityResourceBundle.message("AttributePropertiesPanel.attributeOverrides")
    }

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: Any?) {
    }

    /**
     * Returns null even on confirm, because the change is committed here rather than passed back
     * as a cell value.
     */
    override fun actionPerformed(): Any? {
        val attributeOverridesDialog = AttributeOverridesDialog(project)
        val result = attributeOverridesDialog.showAndGet(model)

        if (result) {
            val attributeModel = model.model
            // Each result item is copied, and the LinkedHashSet keeps dialog order and drops items
            // equal to an earlier one.
            attributeModel.setAttributeOverrides(attributeOverridesDialog.resultItems
                    .map { it.copy() }.toCollection(LinkedHashSet()))
            commitAttribute(attributeModel, model)
        }
        return null
    }

    override fun getEditBtnCaption(): String = "edit"

    override fun doGetValue(): MutableList<EntityAttribute.CascadeType>? = null
}
