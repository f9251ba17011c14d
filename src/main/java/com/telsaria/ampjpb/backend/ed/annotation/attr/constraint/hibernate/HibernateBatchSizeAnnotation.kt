/*
 * Decides whether a BatchSize annotation belongs on an entity attribute and supplies its single
 * size parameter as a string map. Unlike the constraint generators, it extends Annotation directly
 * and fixes its own name and fully qualified name.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.hibernate

import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class HibernateBatchSizeAnnotation: Annotation() {
    /**
     * All three conditions must hold. A null cardinality fails the "== true" check, so attributes
     * with no cardinality never get the annotation.
     */
    override fun isInsert(attribute: EntityAttribute, entity: Entity): Boolean =
        (attribute.batchSize != null) && (attribute.cardinality?.isToMany() == true) && !attribute.isTransient

    override fun getParams(attribute: EntityAttribute, module: Module?): LinkedHashMap<String, String> {
        val params = linkedMapOf<String, String>()
        // getParams depends on isInsert having already confirmed that batchSize is non-null. The
        // value is written as text, so a batch size of 25 becomes "25".
        params["size"] = attribute.batchSize.toString()
        return params
    }

    override fun knownAttributes(attribute: EntityAttribute?) = mutableListOf("size")

    /**
     * This name is the same for every project and module, and both arguments may be null.
     */
    override fun getFqn(project: Project?, module: Module?) = "org.hibernate.annotations.BatchSize"

    override fun getName() = "BatchSize"
}
