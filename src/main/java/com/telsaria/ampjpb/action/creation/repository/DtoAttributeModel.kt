/*
 * Describes one entity attribute as it will appear in a DTO, and can own nested attributes for
 * sub-DTOs. subDtoType decides which datatype and which DTO class name this attribute reports.
 */
package com.telsaria.ampjpb.action.creation.repository

import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.constraint.Constraint
import com.intellij.psi.util.ClassUtil

open class DtoAttributeModel(val attribute: EntityAttribute) : AttributesOwner, EntityOwner {

  lateinit var name: String
  var unFlatName: String = ""

  override val attributes: MutableList<DtoAttributeModel> = ArrayList()

  override var entityFqn: String? = null
  var innerEntitiesFqn: MutableList<String> = ArrayList()
  var subDtoType: SubDtoType? = null

  var dtoFqn: String? = null
  val dtoClassName: String?
    get() = if (subDtoType == SubDtoType.NEW_NESTED_CLASS && !dtoNestedClassName.isNullOrBlank()) {
      dtoNestedClassName
    } else dtoFqn?.let { ClassUtil.extractClassName(it) }
  var constraints: List<Constraint> = emptyList()

  val type: Datatype
    get() = if (subDtoType == SubDtoType.ID) {
      attribute.dtoType
    } else attribute.type

  override fun toString() = name
  var dtoNestedClassName: String? = null
  var nullable = false
  var needInitializer = false
  var childOfCollection = false
}
