/*
 * Shows the discriminator length as a string row whose default is "31".
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed

import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project

class DiscriminatorLengthEntityItem(project: Project?, model: EntityPsi?)
  : EntityItem<String>(project, model) {

  override fun getName(): String = EntityResourceBundle.message("EntityPropertiesPanel.discriminatorLength")

  override fun getValue_(): String? = (model as EntityPsi).discriminatorLength

  override fun setValueAndCommitToPsi(entityModel: EntityModel, value: String?) {
    // A null edit writes the default "31" to the model rather than clearing it, so this row never
    // hands null to the model.
    entityModel.discriminatorLength = value ?: defaultValue
  }

  override fun getDefaultValue(): String = "31"
}
