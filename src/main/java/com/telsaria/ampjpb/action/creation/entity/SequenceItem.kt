/*
 * Base for named items that apply an update to one attribute of an entity; toString returns the
 * name for display.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityModel

abstract class SequenceItem {
  abstract val name: String

  abstract fun doUpdate(attribute: EntityAttributeModel, entity: EntityModel)

  override fun toString(): String = name
}
