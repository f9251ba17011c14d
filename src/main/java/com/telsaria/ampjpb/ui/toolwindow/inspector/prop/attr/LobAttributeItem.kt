/*
 * Shows the attribute's lob flag as a boolean inspector property. It reads the flag from
 * model.isLob and writes it through setValueAndCommitToPsi.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.project.Project

class LobAttributeItem(project: Project, attribute: EntityAttributePsi) :
        AttributeItem<Boolean>(project, attribute), BooleanTableItem {

    override fun getName() = EntityResourceBundle.message("AttributePropertiesPanel.lob")!!

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: Boolean?) {
        // A null value from the editor is stored as false.
        attributeModel.isLob = value ?: false
        // Turning lob on clears length to null, so a lob attribute keeps no length; turning it off
        // leaves length unchanged.
        if (attributeModel.isLob) {
            attributeModel.length = null
        }
    }

    override fun doGetValue() = model.isLob
}
