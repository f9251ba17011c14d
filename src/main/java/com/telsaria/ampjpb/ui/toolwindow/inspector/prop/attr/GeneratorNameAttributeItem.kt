/*
 * Property-table row that edits an attribute's generator name as free text and passes null through
 * unchanged. InitialValueAttributeItem reads this name to decide whether the initial value comes
 * from a named generator.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project

class GeneratorNameAttributeItem(project: Project?, attribute: EntityAttributePsi?) :
        AttributeItem<String>(project, attribute) {

    override fun getName(): String {
        return EntityResourceBundle.message("AttributePropertiesPanel.generatorName")
    }

    public override fun doGetValue(): String? {
        return model.generatorName
    }

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: String?) {
        attributeModel.generatorName = value
    }


}
