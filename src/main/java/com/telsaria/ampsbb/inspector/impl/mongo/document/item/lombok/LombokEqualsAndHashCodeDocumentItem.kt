/*
 * Property-table row for the equals/hashCode flag. While @Data is set, the row shows as checked
 * and cannot be edited, because @Data already covers it. It commits through the shared Lombok
 * annotation reconciliation.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.document.item.lombok

import com.telsaria.ampintellij.ui.ptable.PNameRenderer
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.EntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.telsaria.ampsbb.inspector.items.CustomNameItem
import com.telsaria.ampsbb.inspector.renderer.SpringPNameRenderer
import com.intellij.openapi.project.Project

class LombokEqualsAndHashCodeDocumentItem(project: Project?, model: EntityPsi?) :
    EntityItem<Boolean>(project, model), BooleanTableItem, CustomNameItem {

    override fun getName(): String
        = EntityResourceBundle.message("LombokPropertiesPanel.equalsAndHashCode")

    override fun getValue_(): Boolean {
        return (model as EntityPsi).isLombokEqualsAndHashCode || model.isLombokData
    }

    override fun setValueAndCommitToPsi(entityModel: EntityModel, value: Boolean?) {
        // Only an explicit true enables it, and null or false clears it.
        entityModel.isLombokEqualsAndHashCode = java.lang.Boolean.TRUE == value
    }

    override fun commitEntityToPsi(entityFiller: EntityFiller) {
        (model as EntityPsi).checkAndCommitLombokAnnotations(entityFiller)
    }

    override fun isEditable(): Boolean {
        return !(model as EntityPsi).isLombokData
    }

    /**
     * Uses the Spring-specific name renderer required by CustomNameItem.
     */
    override fun getNameRenderer(): PNameRenderer {
        return SpringPNameRenderer()
    }

}
