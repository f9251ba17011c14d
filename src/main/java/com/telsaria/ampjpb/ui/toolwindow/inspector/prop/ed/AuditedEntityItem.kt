/*
 * Shows the entity's audited flag as a boolean row, reading it from the entity PSI and writing
 * edits onto the given entity model.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed

import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.project.Project

class AuditedEntityItem(project: Project, entityPsi: EntityPsi)
  : EntityItem<Boolean>(project, entityPsi), BooleanTableItem {

  override fun getName(): String = EntityResourceBundle.message("audited")
  override fun getValue_(): Boolean = (model as EntityPsi).isAudited

  override fun setValueAndCommitToPsi(entityModel: EntityModel, value: Boolean?) {
    // A null edit leaves the model's audited flag as it was instead of clearing it.
    if (value == null) return
    entityModel.isAudited = value
  }
}
