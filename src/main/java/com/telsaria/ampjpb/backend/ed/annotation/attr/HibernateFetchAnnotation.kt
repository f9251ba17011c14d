/*
 * Emits Hibernate's Fetch annotation for an attribute that has a fetch mode and is not transient.
 * value refers to the matching constant of Hibernate's FetchMode enum.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModelBuilder
import com.telsaria.ampintellij.backend.ed.annotation.ReferenceParameter
import com.telsaria.ampintellij.backend.ed.annotation.StringParameter
import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

/** Hibernate's Fetch with the attribute's fetch mode (org.hibernate.annotations.FetchMode). */
class HibernateFetchAnnotation : Annotation() {
    override fun isInsert(attribute: EntityAttribute, entity: Entity): Boolean =
        attribute.fetchMode != null && !attribute.isTransient

    override fun generateModel(attr: EntityAttribute, entity: Entity, project: Project): AnnotationModel {
        // Without a fetch mode the inherited model is returned. isInsert excludes that case, so it
        // matters only when generateModel is called without isInsert.
        val fetchMode = attr.fetchMode ?: return super.generateModel(attr, entity, project)
        val builder = AnnotationModelBuilder(FQN)
        // The mode's enum name is appended to the FetchMode class: a mode named JOIN becomes
        // org.hibernate.annotations.FetchMode.JOIN, written as a reference rather than a string.
        builder.add(VALUE_ATTR, ReferenceParameter("org.hibernate.annotations.FetchMode.${fetchMode.name}"))
        return builder.build()
    }

    override fun knownAttributes(attribute: EntityAttribute?): List<String> = mutableListOf(VALUE_ATTR)

    override fun getFqn(project: Project?, module: Module?): String = FQN

    override fun getName(): String = NAME

    companion object {
        const val NAME = "Fetch"
        const val FQN = "org.hibernate.annotations.$NAME"
        const val VALUE_ATTR = "value"
    }
}
