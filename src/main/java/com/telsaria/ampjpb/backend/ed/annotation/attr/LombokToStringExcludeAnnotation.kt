/*
 * Adds Lombok's ToString.Exclude, with no parameters, to an attribute of a Lombok-enabled Java
 * entity that uses ToString without only-explicitly-included mode. An attribute flagged for
 * toString inclusion is left unmarked.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModelBuilder
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class LombokToStringExcludeAnnotation : LombokAnnotation() {

    override fun getFqn(project: Project, module: Module?): String {
        return FQN
    }

    override fun getName(): String {
        return NAME
    }

    /**
     * This check mirrors the Include annotation: in only-explicitly-included mode Exclude is never
     * added, and Include decides instead.
     */
    override fun isInsert(attribute: EntityAttribute, entity: Entity): Boolean {
        return super.isInsert(attribute, entity)
                && !entity.isLombokOnlyExplicitlyIncluded
                && entity.isLombokToString
                && !attribute.isLombokToStringInclude
    }

    override fun generateModel(attr: EntityAttribute, entity: Entity, project: Project): AnnotationModel {
        return AnnotationModelBuilder(FQN).build()
    }

    companion object {
        const val FQN = "lombok.ToString.Exclude"
        const val NAME = "Exclude"
    }
}
