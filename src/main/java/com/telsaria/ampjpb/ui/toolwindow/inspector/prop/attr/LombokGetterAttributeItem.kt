/*
 * Shows the model's isLombokGetter flag as a boolean inspector property, read by doGetValue and
 * written by setValueAndCommitToPsi.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.project.Project

class LombokGetterAttributeItem(project: Project?, attribute: EntityAttributePsi?)
    : AttributeItem<Boolean>(project, attribute), BooleanTableItem {

    override fun getName() = EntityResourceBundle.message("LombokPropertiesPanel.getter")!!

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: Boolean?) {
        // A null value from the editor is stored as false, so the model flag always receives a
        // concrete Boolean.
        attributeModel.isLombokGetter = value ?: false
    }

    override fun doGetValue() = model.isLombokGetter

}
