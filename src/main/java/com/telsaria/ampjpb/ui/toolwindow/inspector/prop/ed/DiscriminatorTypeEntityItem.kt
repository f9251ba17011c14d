/*
 * Shows the entity's discriminator type as a row of options. The current constant is read from the
 * entity PSI, and the chosen constant, or null, is written onto the entity model.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project

class DiscriminatorTypeEntityItem(project: Project?, model: EntityPsi?)
  : EntityItem<Entity.DiscriminatorType>(project, model),
  OptionsTableItem<Entity.DiscriminatorType> {

  override fun getName(): String = EntityResourceBundle.message("EntityPropertiesPanel.discriminatorType")

  override fun getValue_(): Entity.DiscriminatorType? = (model as EntityPsi).discriminatorType

  override fun setValueAndCommitToPsi(entityModel: EntityModel, value: Entity.DiscriminatorType?) {
    entityModel.discriminatorType = value
  }
  /**
   * Offers every DiscriminatorType constant. The LinkedHashSet keeps their declaration order for
   * the option list.
   */
  override fun getOptions(): LinkedHashSet<Entity.DiscriminatorType?> = Entity.DiscriminatorType.values().asSequence()
      .toCollection(LinkedHashSet())

  /**
   * The default comes from the enum's getDefault, not from the entity, so it is the same for every
   * entity.
   */
  override fun getDefaultValue(): Entity.DiscriminatorType? = Entity.DiscriminatorType.getDefault()
}
