/*
 * Shows the entity's discriminator value as a string row. Its default and input prompt come from a
 * value computed through precompute. That value is the class name when the discriminator type of
 * the persistent parent (or of the entity itself) is STRING or unset, and null otherwise.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed

import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.precompute

import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project

class DiscriminatorEntityItem(project: Project?, model: EntityPsi?)
  : EntityItem<String>(project, model) {

  override fun getName(): String = EntityResourceBundle.message("EntityPropertiesPanel.discriminator")

  override fun getValue_(): String? = (model as EntityPsi).discriminator

  override fun setValueAndCommitToPsi(entityModel: EntityModel, value: String?) {
    entityModel.discriminator = value
  }
  override fun getDefaultValue(): String? = defaultValueProp

  private val defaultValueProp: String? by precompute {
    // The discriminator type is taken from the persistent parent. The entity itself stands in when
    // it has no persistent parent.
    var persistentParent = EntityDesignHelper.getPersistentParent(model as Entity)
    if (persistentParent == null) {
      persistentParent = model as Entity
    }
    val discriminatorType = persistentParent.discriminatorType

    // Example: type STRING or no type gives the class name as default, while any other type gives
    // null.
    if (discriminatorType != Entity.DiscriminatorType.STRING && discriminatorType != null)
      return@precompute null
    model.className
  }

  /**
   * The empty-cell prompt is the same computed default.
   */
  override val inputPrompt: String?
    get() = defaultValue
}
