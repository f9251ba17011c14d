/*
 * Models the revision-type column of an audit entity as a Short basic attribute named from the
 * project's Envers settings. Only the name decides equality.
 */
package com.telsaria.ampjpb.model.audit

import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.service.EnversService
import com.intellij.openapi.project.Project

class RevTypeAttribute(project: Project, isNotNull: Boolean = false) : EntityAttributeModel() {

    init {
        // The column name is fixed when the object is built, as in RevAttribute.
        name = EnversService.getInstance(project).actualEnversProperties.revisionTypeFieldName
        column = name
        mappingType = EntityAttribute.MappingType.DATATYPE
        type = Datatypes.BasicDatatype.Short as Datatype
        // Defaults to optional; callers pass true to make the column not null.
        isMandatory = isNotNull
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RevTypeAttribute) return false
        // Mandatory-ness is ignored, so a nullable and a not-null instance with the same name are
        // equal.
        return name == other.name
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }
}
