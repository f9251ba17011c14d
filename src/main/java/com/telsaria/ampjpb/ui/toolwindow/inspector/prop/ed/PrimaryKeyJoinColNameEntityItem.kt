/*
 * Edits the entity's primary-key join column name, reading it from the PSI view and writing it
 * into the entity model.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed

import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project

class PrimaryKeyJoinColNameEntityItem(project: Project?, model: EntityPsi?)
  : EntityItem<String>(project, model)
{

  override fun getName() = EntityResourceBundle.message("EntityPropertiesPanel.primaryKeyJoinColumnName")
  override fun getValue_() = model<EntityPsi>().primaryKeyJoinColumnName

  override fun setValueAndCommitToPsi(entityModel: EntityModel, value: String?) {
    // A null value is passed through unchanged, with no default put in its place.
    entityModel.primaryKeyJoinColumnName = value
  }

}
