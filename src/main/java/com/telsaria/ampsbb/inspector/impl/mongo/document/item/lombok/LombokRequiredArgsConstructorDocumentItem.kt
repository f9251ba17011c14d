/*
 * Property-table row for the required-args constructor flag. While @Data is set, the row shows as
 * checked and stays locked, because @Data includes that constructor. User edits are committed
 * through the shared Lombok annotation reconciliation.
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

class LombokRequiredArgsConstructorDocumentItem(project: Project?, model: EntityPsi?) :
    EntityItem<Boolean>(project, model), BooleanTableItem, CustomNameItem {

    override fun getName(): String
        = EntityResourceBundle.message("LombokPropertiesPanel.requiredArgsConstructor")

    override fun getValue_(): Boolean {
        return (model as EntityPsi).isLombokRequiredArgsConstructor || model.isLombokData
    }

    override fun setValueAndCommitToPsi(entityModel: EntityModel, value: Boolean?) {
        // A null value is treated as false, so clearing the cell removes the flag.
        entityModel.isLombokRequiredArgsConstructor = java.lang.Boolean.TRUE == value
    }

    override fun commitEntityToPsi(entityFiller: EntityFiller) {
        (model as EntityPsi).checkAndCommitLombokAnnotations(entityFiller)
    }

    override fun isEditable(): Boolean {
        return !(model as EntityPsi).isLombokData
    }

    override fun getNameRenderer(): PNameRenderer {
        return SpringPNameRenderer()
    }
}
