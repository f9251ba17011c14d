/*
 * Decides when a JoinColumn goes on an association attribute. It also adds referencedColumnName to
 * the column settings it takes from the shared column-annotation base.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.backend.ed.annotation.AnnotationHelper
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

/**
 * The JoinColumn of the owning side of a to-one association that has no join table: the column
 * settings of Column, plus the referenced column when one is set.
 */
class JpaJoinColumnAnnotation(project: Project) : JpaAbstractColumnAnnotation(project, JpaAttributeAnnotation.JoinColumn) {
    override fun isInsert(attribute: EntityAttribute, entity: Entity): Boolean {
        // An attribute without a cardinality is not an association and never gets a JoinColumn.
        val cardinality = attribute.cardinality ?: return false
        // All four conditions must hold: the general cardinality check, many-to-one or owning
        // one-to-one, no join table, and the base column condition. A one-to-many, or a one-to-one
        // on the non-owning side, is excluded.
        return AbstractCardinalityAnnotation.insertCondition(attribute)
                && (cardinality == EntityAttribute.Cardinality.MANY_TO_ONE
                    || (cardinality == EntityAttribute.Cardinality.ONE_TO_ONE && attribute.isOwner))
                && attribute.joinTable.isEmpty
                && insertCondition(attribute, entity)
    }

    override fun getParams(attribute: EntityAttribute, module: Module?): LinkedHashMap<String, String> {
        // Extends the map the base built, so the base entries come first and referencedColumnName
        // comes last.
        val params = super.getParams(attribute, module)
        val referencedColumn = attribute.referencedColumnName
        // A blank or missing referenced column leaves the parameter out; otherwise the name is
        // passed through AnnotationHelper.wrap before it is stored.
        if (!referencedColumn.isNullOrBlank()) {
            params["referencedColumnName"] = AnnotationHelper.wrap(referencedColumn)
        }
        return params
    }
}
