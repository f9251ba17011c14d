/*
 * Shows the model's isOrphanRemoval flag as a boolean inspector property whose default is false.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.project.Project

class OrphanRemovalAttributeItem(project: Project?, attribute: EntityAttributePsi?)
    : AttributeItem<Boolean>(project, attribute), BooleanTableItem {

    override fun getName() =
            EntityResourceBundle.message("AttributePropertiesPanel.orphanRemoval")!!

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: Boolean?) {
        // A null value falls back to getDefaultValue, so the stored flag is always a concrete
        // Boolean, false when the cell is cleared.
        attributeModel.isOrphanRemoval = value ?: getDefaultValue()
    }

    override fun doGetValue() = model.isOrphanRemoval

    /**
     * setValueAndCommitToPsi also uses this as its null fallback, so changing it changes what
     * clearing the cell stores.
     */
    override fun getDefaultValue() = false

}
