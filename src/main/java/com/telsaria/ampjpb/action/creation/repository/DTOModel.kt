/*
 * Holds the choices a DTO creation dialog collects for one DTO: the target class and package, the
 * source entity, the generation flags, the serialization type and the attribute tree. The Java
 * record and JSON flags and the serializable type start from stored project state. className and
 * packageName are lateinit, so fqn and toString throw until both are assigned.
 */
package com.telsaria.ampjpb.action.creation.repository

import com.telsaria.ampjpb.config.ProjectState
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.Project

open class DTOModel(val project: Project) : AttributesOwner, EntityOwner {

  lateinit var className: String
  lateinit var packageName: String
  override var entityFqn: String? = null
  var isEqualsHashCode = true
  var isToString = true
  var isAllArgsConstructor = true

  val fqn: String
    get() = "$packageName.$className"
  override fun toString() = fqn

  var isMutable = false
  var isFluentSetters = false

  var isLombokValueInUse = false
  var isJavaRecord = getProjectProperty(project, "DtoCreateDialog.USE_JAVA_RECORDS_INITIAL_PROP_KEY")
  var isKotlinDataClass = true

  var isJsonIgnoreUnknownProperties =
    getProjectProperty(project, "DtoCreateDialog.IS_JSON_IGNORE_UNKNOWN_PROPERTIES")

  /**
   * A null project gives false without reading stored properties. An absent key also gives false.
   */
  private fun getProjectProperty(project: Project?, propertyKey: String): Boolean {
    if (project == null) return false
    val projectProperties = PropertiesComponent.getInstance(project)
    return projectProperties.getBoolean(propertyKey, false)
  }

  var serializableType: ProjectState.SerializableType =
    if (project == null) ProjectState.SerializableType.NoSerializable else ProjectState.SerializableType.fromDtoState(project)

  override val attributes: MutableList<DtoAttributeModel> = ArrayList()
}
