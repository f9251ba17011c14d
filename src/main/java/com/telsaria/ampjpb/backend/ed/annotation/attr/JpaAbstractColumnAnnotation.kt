/*
 * Shared base for column-style annotations. It turns an attribute's column settings into an
 * ordered map of parameter name to source text, and it adds a parameter only when its value
 * differs from what the code treats as the default. insertCondition combines the attribute's kind
 * with that map, so an attribute with no non-default settings gets no annotation.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.google.common.base.Strings
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationHelper
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationWithConstants
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.apache.commons.lang3.StringUtils

abstract class JpaAbstractColumnAnnotation(project: Project, descriptor: JpaAttributeAnnotation) :
    AnnotationWithConstants(project, descriptor) {

    /**
     * Embedded attributes qualify only when they are also element collections; transient
     * attributes and entities registered in metadata never qualify, and an empty parameter map
     * also blocks insertion.
     */
    open fun insertCondition(attribute: EntityAttribute, entity: Entity): Boolean {
        return (!attribute.isEmbedded || attribute.isElementCollection)
                && !attribute.isTransient
                && !entity.isRegisterInMetaData
                && getParams(attribute, entity.module).isNotEmpty()
    }

    override fun getParams(attribute: EntityAttribute, module: Module?): LinkedHashMap<String, String> {
        // LinkedHashMap keeps insertion order, so parameters come out as name, nullable, unique,
        // insertable, updatable, length, columnDefinition, precision, scale.
        val params = LinkedHashMap<String, String>()

        if (!Strings.isNullOrEmpty(attribute.columnPhysical)) {
            params["name"] = AnnotationHelper.wrap(attribute.columnPhysical)
        }

        // nullable=false is set for mandatory attributes, and also for optional ones whose basic
        // type is primitive; optional non-primitive types get no nullable entry.
        if (!attribute.isMandatory) {
            val datatype = attribute.type as? Datatypes.BasicDatatype
            if (datatype?.isPrimitive == true) {
                params["nullable"] = "false"
            }
        } else {
            params["nullable"] = "false"
        }
        if (attribute.isUnique) {
            params["unique"] = "true"
        }
        if (!attribute.isInsertable) {
            params["insertable"] = "false"
        }
        if (!attribute.isUpdatable) {
            params["updatable"] = "false"
        }

        // An empty length or "255" is left out; "100" gives length=100, written as the raw text.
        if (!Strings.isNullOrEmpty(attribute.length) && "255" != attribute.length) {
            params["length"] = attribute.length
        }
        if (StringUtils.isNotBlank(attribute.columnDefinition)) {
            // The definition is wrapped in plain double quotes.
            params["columnDefinition"] = "\"" + attribute.columnDefinition + "\""
        }
        // Precision and scale apply only to BigDecimal, and a zero in either is left out, so
        // precision 10 with scale 0 yields only precision=10.
        if (attribute.type === Datatypes.BasicDatatype.BigDecimal) {
            if (attribute.precision != 0) {
                params["precision"] = attribute.precision.toString()
            }
            if (attribute.scale != 0) {
                params["scale"] = attribute.scale.toString()
            }
        }
        return params
    }

    override fun knownAttributes(attribute: EntityAttribute?): List<String>? {
        // Covers all nine keys getParams can produce.
        return listOf("name", "nullable", "unique", "length", "precision", "scale", "columnDefinition",
                "updatable", "insertable")
    }
}
