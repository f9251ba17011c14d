/*
 * Property-table row that shows an attribute's enum type from the attribute model and writes the
 * chosen value back to it.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.model.EntityAttribute.EnumType
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project

class EnumTypeAttributeItem(project: Project?, attribute: EntityAttributePsi?) :
        AttributeItem<EnumType>(project, attribute), OptionsTableItem<EnumType> {

    override fun getName(): String {
        return EntityResourceBundle.message("AttributePropertiesPanel.enumType")
    }

    public override fun doGetValue(): EnumType? {
        return model.enumType
    }

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: EnumType?) {
        attributeModel.enumType = value
    }

    /**
     * Lists every EnumType constant in declaration order, which the LinkedHashSet keeps. No null
     * entry is added, unlike the fetch-mode options.
     */
    override fun getOptions(): LinkedHashSet<EnumType?> {
        return EnumType.values().asSequence().toCollection(LinkedHashSet())
    }


}
