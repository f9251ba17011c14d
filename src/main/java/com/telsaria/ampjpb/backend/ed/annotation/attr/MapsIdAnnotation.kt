/*
 * Adds JPA's MapsId to one-to-one and many-to-one attributes flagged isMapsId. getParams supplies
 * "value", wrapped by AnnotationHelper, only when a maps-id value is set. knownAttributes reports
 * "value" as the only attribute it handles.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.backend.ed.annotation.AnnotationHelper
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.module.Module

class MapsIdAnnotation : AbstractDynamicAttributeAnnotation(JpaAttributeAnnotation.MapsId) {

    override fun isInsert(attribute: EntityAttribute, entity: Entity): Boolean {
        val cardinality = attribute.cardinality
        return (cardinality == EntityAttribute.Cardinality.ONE_TO_ONE || cardinality == EntityAttribute.Cardinality.MANY_TO_ONE)
                && attribute.isMapsId
    }

    override fun getParams(attribute: EntityAttribute, module: Module?): LinkedHashMap<String, String> {
        val params = LinkedHashMap<String, String>()
        val idValue = attribute.mapsIdValue
        // A null or blank maps-id value returns an empty map.
        if (!idValue.isNullOrBlank()) {
            params.put("value", AnnotationHelper.wrap(idValue))
        }
        return params
    }

    override fun knownAttributes(attribute: EntityAttribute?): List<String> {
        return listOf("value")
    }
}
