/*
 * Emits Hibernate's JavaType annotation when an attribute's converter is a Hibernate custom type
 * whose class inherits from Hibernate's JavaType interface. That class is passed as value, written
 * as a class literal.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModelBuilder
import com.telsaria.ampintellij.backend.ed.annotation.ClassParameter
import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeModel
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.util.InheritanceUtil

/** Hibernate 6's JavaType, for an attribute whose custom type class is a Hibernate JavaType. */
class HibernateJavaTypeAnnotation(private val project: Project) : Annotation() {
    override fun isInsert(attribute: EntityAttribute, entity: Entity): Boolean {
        // Any other converter, no converter, or a custom type without a class means no annotation.
        val typeClass = (attribute.converter as? HibernateCustomTypeModel)?.typeClass ?: return false
        // InheritanceUtil searches the whole class hierarchy by qualified name, so a type class
        // that reaches JavaType through a superclass still counts.
        return !attribute.isTransient && InheritanceUtil.isInheritor(typeClass, JAVA_TYPE_FQN)
    }

    override fun generateModel(attr: EntityAttribute, entity: Entity, project: Project): AnnotationModel {
        val builder = AnnotationModelBuilder(FQN)
        (attr.converter as? HibernateCustomTypeModel)?.typeClass?.qualifiedName?.let {
            // A class without a qualified name, such as an anonymous or local class, leaves value
            // out and gives a bare annotation.
            builder.add(VALUE_ATTR, ClassParameter(it))
        }
        return builder.build()
    }

    override fun knownAttributes(attribute: EntityAttribute?): List<String> = mutableListOf(VALUE_ATTR)

    override fun getFqn(project: Project?, module: Module?): String = FQN

    override fun getName(): String = NAME

    companion object {
        const val NAME = "JavaType"
        const val FQN = "org.hibernate.annotations.$NAME"
        const val VALUE_ATTR = "value"
        /**
         * The supertype that a custom type class must inherit from for isInsert to accept it.
         */
        private const val JAVA_TYPE_FQN = "org.hibernate.type.descriptor.java.JavaType"
    }
}
