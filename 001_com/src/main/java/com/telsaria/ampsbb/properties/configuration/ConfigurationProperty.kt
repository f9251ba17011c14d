package com.telsaria.ampsbb.properties.configuration

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.model.Datatypes
import com.intellij.openapi.project.Project

data class ConfigurationProperty(
    val project: Project,
    val name: String,
    var type: String?,
    var sourceType: String?,
    var sourceMethod: String?,
    var description: String?,
    var defaultValue: Any?,
    var deprecated: Boolean = false,
    var deprecation: Any? = null,
) {
    /**
     * False when type is null; otherwise true only if the type's external full name equals the Map
     * collection datatype's fqn.
     */
    val isMapType: Boolean
        get() {
            val propertyType = type ?: return false
            val fqn = Fqn.ofFullName(propertyType)
            return Datatypes.CollectionDatatype.Map.fqn == fqn.externalFullName
        }
}
