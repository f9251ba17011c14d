/*
 * Decides whether an element-collection attribute gets a CollectionTable annotation and builds its
 * model from the attribute's table name and join columns. isInsert decides whether the annotation
 * is generated at all. generateModel then adds only the parameters that have values, and
 * knownAttributes returns the two parameter names generateModel can write.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModelBuilder
import com.telsaria.ampintellij.backend.ed.annotation.ArrayParameter
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.project.Project
import com.jgoodies.common.base.Strings

class CollectionTableAnnotation :
        AbstractDynamicAttributeAnnotation(JpaAttributeAnnotation.CollectionTable) {

    override fun isInsert(attribute: EntityAttribute, entity: Entity): Boolean {
        // Only element collections qualify, and they also need a table name or at least one join
        // column, so an element collection with neither returns false.
        if (attribute.isElementCollection) {
            if (attribute.collectionTableJoinColumns.isNotEmpty()
                    || !Strings.isEmpty(attribute.collectionTable)) {
                return true
            }
        }
        return false
    }

    override fun generateModel(attr: EntityAttribute, entity: Entity, project: Project): AnnotationModel {
        val builder = AnnotationModelBuilder(descriptor.getFqn(project, entity.module))
        // The name parameter is skipped when the table name is null or empty.
        if (!attr.collectionTable.isNullOrEmpty()) {
            builder.add("name", attr.collectionTable)
        }

        if (!attr.collectionTableJoinColumns.isNullOrEmpty()) {
            val idAttribute = entity.idAttributeOrNull
            // A join column is written only when there is exactly one and the entity's id is
            // non-null, not a composite key and not embedded. With two join columns or a composite
            // id, joinColumns is left out while name is still written.
            if (attr.collectionTableJoinColumns.size == 1 &&
                    idAttribute != null && !idAttribute.isCompKeyType && !idAttribute.isEmbedded) {
                val joinColumn = attr.collectionTableJoinColumns.firstOrNull()
                        ?: return builder.build()

                // The nested JoinColumn annotation carries only the column's name and is wrapped
                // in a one-element array parameter.
                val jcBuilder = AnnotationModelBuilder(JpaAttributeAnnotation.JoinColumn.getFqn(project, entity.module))
                val joinColumnAnn = jcBuilder.add("name", joinColumn.name).build()

                builder.add("joinColumns", ArrayParameter(listOf(joinColumnAnn)))
            }
        }
        return builder.build()
    }

    override fun knownAttributes(attribute: EntityAttribute?): MutableList<String> {
        return mutableListOf("name", "joinColumns")
    }
}
