/*
 * Adds Lombok's ToString.Include, with no parameters, to flagged attributes of a Lombok-enabled
 * Java entity whose ToString runs in only-explicitly-included mode.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModelBuilder
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class LombokToStringIncludeAnnotation : LombokAnnotation() {

    override fun getFqn(project: Project, module: Module?): String {
        return FQN
    }

    override fun getName(): String {
        return NAME
    }

    override fun isInsert(attribute: EntityAttribute, entity: Entity): Boolean {
        return super.isInsert(attribute, entity)
                && entity.isLombokToString
                && entity.isLombokOnlyExplicitlyIncluded
                && attribute.mappingType != EntityAttribute.MappingType.ASSOCIATION
                && attribute.isLombokToStringInclude
    }

    override fun generateModel(attr: EntityAttribute, entity: Entity, project: Project): AnnotationModel {
        return AnnotationModelBuilder(FQN).build()
    }

    companion object {
        const val FQN = "lombok.ToString.Include"
        const val NAME = "Include"
    }
}
