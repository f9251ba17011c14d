/*
 * Presents an entity attribute's cascade types as an inspector property. The value is read from
 * model.cascadeTypes and written back with setCascadeTypes, while getResolvedValue only returns
 * the delegated property, whose text comes from initResolvedValue and falls back to the inherited
 * resolution.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.precompute

import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project

class CascadeAttributeItem(project: Project?, attribute: EntityAttributePsi?) :
    AttributeItem<List<EntityAttribute.CascadeType>>(project, attribute) {

    /**
     * Computed once through precompute and cached, not recomputed on each call.
     */
    private val resolvedValueProp: String? by precompute(::initResolvedValue)

    override fun getName(): String {
        return EntityResourceBundle.message("AttributePropertiesPanel.cascade")
    }

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: List<EntityAttribute.CascadeType>?) {
        // The value is handed to the model as given, null included; no default is substituted
        // here.
        attributeModel.setCascadeTypes(value)
    }

    override fun doGetValue(): List<EntityAttribute.CascadeType>? = model.cascadeTypes

    /**
     * An empty default list is the case that initResolvedValue displays as NONE.
     */
    override fun getDefaultValue(): List<EntityAttribute.CascadeType> = emptyList()

    override fun getResolvedValue(): String? {
        return resolvedValueProp
    }

    private fun initResolvedValue(): String? {
        // An empty cascade list is shown as NONE; otherwise the inherited resolution is used.
        if (model.cascadeTypes.isEmpty()) {
            return "NONE"
        }
        return super.getResolvedValue()
    }
}
