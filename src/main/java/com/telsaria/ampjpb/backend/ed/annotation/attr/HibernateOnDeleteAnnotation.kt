/*
 * Adds Hibernate's OnDelete annotation to single-valued association attributes that carry a delete
 * action. It builds an annotation model whose one parameter, "action", references the matching
 * OnDeleteAction constant.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModelBuilder
import com.telsaria.ampintellij.backend.ed.annotation.ReferenceParameter
import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class HibernateOnDeleteAnnotation : Annotation() {
    override fun isInsert(attribute: EntityAttribute, entity: Entity): Boolean {
        // A null cardinality makes the comparison null == false, which is false, so the attribute
        // needs a known cardinality that is not to-many.
        return attribute.onDeleteAction != null
                && attribute.cardinality?.isToMany == false
                && !attribute.isTransient
    }

    override fun generateModel(
        attr: EntityAttribute,
        entity: Entity,
        project: Project
    ): AnnotationModel {
        // With no action set, the base class builds the model instead.
        val onDeleteAction = attr.onDeleteAction ?: return super.generateModel(
            attr,
            entity,
            project
        )
        val builder = AnnotationModelBuilder(FQN)
        // The enum constant's name is appended, so an action named CASCADE yields a reference to
        // org.hibernate.annotations.OnDeleteAction.CASCADE.
        builder.add(ACTION_ATTR, ReferenceParameter("org.hibernate.annotations.OnDeleteAction.${onDeleteAction.name}"))
        return builder.build()
    }

    override fun knownAttributes(attribute: EntityAttribute?): List<String> {
        // Only "action" is reported, matching the single parameter the model sets.
        return mutableListOf(ACTION_ATTR)
    }

    override fun getFqn(project: Project?, module: Module?): String {
        return FQN
    }

    override fun getName(): String {
        return NAME
    }

    companion object {
        const val NAME = "OnDelete"

        const val FQN = "org.hibernate.annotations.$NAME"

        const val ACTION_ATTR =  "action"
    }
}
