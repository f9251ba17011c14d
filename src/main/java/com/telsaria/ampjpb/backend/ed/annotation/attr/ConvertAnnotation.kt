/*
 * Decides whether an attribute needs a Convert annotation and builds it, using a project-level
 * converter service to find auto-applied converters. With no converter set, the annotation is
 * inserted only to switch off an auto-applying converter for the attribute's type. With a
 * JpaConverterModel converter set, it is inserted only if that converter is not auto-applied.
 * generateModel follows the same split: a null converter yields disableConversion = true,
 * otherwise the converter's class name.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModelBuilder
import com.telsaria.ampintellij.backend.ed.annotation.BooleanParameter
import com.telsaria.ampintellij.backend.ed.annotation.ClassParameter
import com.telsaria.ampjpb.backend.ed.indexing.JpaConverterModel
import com.telsaria.ampjpb.backend.ed.indexing.JpaConverterService
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.openapi.project.Project

class ConvertAnnotation(val project: Project) :
        AbstractDynamicAttributeAnnotation(JpaAttributeAnnotation.Convert) {

    /**
     * The service is fetched once at construction and reused by each isInsert call.
     */
    val jpaConverterService = JpaConverterService.getInstance(project)

    override fun isInsert(attribute: EntityAttribute, entity: Entity): Boolean {
        if (attribute.converter == null) {
            // Without a resolvable class for the entity no lookup can happen, so no annotation is
            // inserted.
            val psiClass = EntityUtil.getPsiClass(entity, project) ?: return false
            // The service results are filtered again so that only converters that auto-apply and
            // target exactly this attribute's type count. One such converter is enough to insert.
            return jpaConverterService.getConvertersForEntityType(attribute.type.fqn, psiClass).any {
                it.autoApply && it.entityTypeFqn == attribute.type.fqn
            }
        }
        // An explicitly chosen converter needs the annotation only when it would not apply on its
        // own. A converter of any other kind yields false.
        if (attribute.converter is JpaConverterModel) {
            return !(attribute.converter as JpaConverterModel).autoApply
        }
        return false
    }

    override fun generateModel(attr: EntityAttribute, entity: Entity, project: Project): AnnotationModel {
        val converter = attr.converter
        val builder = AnnotationModelBuilder(descriptor.getFqn(project, entity.module))
        // A null converter means conversion is switched off, matching the auto-apply case in
        // isInsert.
        if (converter == null) {
            builder.add("disableConversion", BooleanParameter(true))
        } else {
            // If the converter class or its qualified name is null, the model is built with no
            // parameters.
            converter.typeClass?.qualifiedName?.let {
                builder.add("converter", ClassParameter(it))
            }
        }
        return builder.build()
    }

    override fun knownAttributes(attribute: EntityAttribute?): MutableList<String> {
        return mutableListOf("converter", "disableConversion")
    }
}
