/*
 * Shows the attribute's orderBy text as a free-text property with an example prompt and no fixed
 * options.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project

class OrderByAttributeItem(project: Project?, attribute: EntityAttributePsi?)
    : AttributeItem<String?>(project, attribute) {

    override fun getName() =
            EntityResourceBundle.message("AttributePropertiesPanel.orderBy")!!

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: String?) {
        // Null passes through unchanged, which clears the ordering text on the model.
        attributeModel.orderBy = value
    }

    override fun doGetValue() = model.orderBy

    /**
     * Because this is a getter, the prompt message is looked up again on each access.
     */
    override val inputPrompt
        get() = EntityResourceBundle.message("AttributePropertiesPanel.orderByExample")

}
