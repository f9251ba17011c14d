/*
 * Builds the revision attribute of an audit entity from the project's current Envers settings. It
 * is a mandatory id column that is a many-to-one join to the revision entity. Equality follows the
 * name and target type.
 */
package com.telsaria.ampjpb.model.audit

import com.telsaria.ampjpb.model.AssociationType
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.service.EnversService
import com.intellij.openapi.project.Project

class RevAttribute(project: Project) : EntityAttributeModel() {

    init {
        // The settings are read once, at construction, so later changes to the project's Envers
        // settings do not rename existing instances.
        EnversService.getInstance(project).run {
            name = actualEnversProperties.revisionFieldName
            column = name
            isId = true
            isMandatory = true
            mappingType = EntityAttribute.MappingType.ASSOCIATION
            associationType = AssociationType.JoinColumnUnidirectional
            cardinality = EntityAttribute.Cardinality.MANY_TO_ONE
            // Throws ClassCastException if the revision entity returned is not a Datatype.
            type = getRevisionEntity() as Datatype
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RevAttribute) return false
        // Name and type are the fields hashCode mixes, so equal instances hash alike.
        return name == other.name && type == other.type
    }

    override fun hashCode(): Int {
        return name.hashCode() + 31 * type.hashCode()
    }
}
