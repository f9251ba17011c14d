/*
 * Adds Hibernate's Nationalized annotation to entity attributes flagged as nationalized, with a
 * fixed name and fully qualified name and no parameters.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class HibernateNationalizedAnnotation : Annotation() {

    /**
     * Inserts only for nationalized, non-transient attributes that are not to-many; a null
     * cardinality counts as single-valued here, so such attributes still qualify.
     */
    override fun isInsert(attribute: EntityAttribute, entity: Entity): Boolean {
        val attrCardinality = attribute.cardinality
        return attribute.isNationalized &&
                (attrCardinality == null || !attrCardinality.isToMany) &&
                !attribute.isTransient
    }

    override fun getFqn(project: Project?, module: Module?): String {
        return FQN
    }

    override fun getName(): String {
        return NAME
    }

    companion object {
        const val NAME = "Nationalized"
        const val FQN = "org.hibernate.annotations.$NAME"
    }
}
