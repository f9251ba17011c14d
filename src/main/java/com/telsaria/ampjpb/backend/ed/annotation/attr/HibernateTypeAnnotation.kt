/*
 * Adds Hibernate's Type annotation to attributes whose converter is a Hibernate custom type model
 * with a resolved type class. isInsert checks the project config and the Hibernate 6 UserType
 * rule, then looks for a matching type declared on the entity and stores it in declaredType.
 * generateModel reads that stored value, so it depends on isInsert having just run for the same
 * attribute and entity. The value is written as a class parameter "value" for Hibernate 6 projects
 * and as a string parameter "type" otherwise.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModelBuilder
import com.telsaria.ampintellij.backend.ed.annotation.ClassParameter
import com.telsaria.ampintellij.backend.ed.annotation.StringParameter
import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeModel
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.util.InheritanceUtil

class HibernateTypeAnnotation(val project: Project) : Annotation() {

    /**
     * Fetched once per instance; when it is null, isInsert returns false for every attribute.
     */
    private val pluginProjectConfig = JpaPluginProjectConfig.getInstance(project)
    /**
     * Mutable state shared between calls: set by each isInsert that reaches the lookup, read by
     * the next generateModel.
     */
    private var declaredType: HibernateCustomTypeModel? = null

    override fun isInsert(attribute: EntityAttribute, entity: Entity): Boolean {
        if (pluginProjectConfig == null) return false

        if (attribute.converter !is HibernateCustomTypeModel) {
            return false
        }

        val converter = attribute.converter as HibernateCustomTypeModel
        val typeClass = converter.typeClass

        if (typeClass == null) {
            return false
        }

        // Hibernate 6 only accepts type classes implementing UserType
        if (HProjectUtils.isHibernate6Project(project, entity.psiClass?.module()) && !InheritanceUtil.isInheritor(typeClass, "org.hibernate.usertype.UserType")) {
            return false
        }

        // Picks the first custom type declared on the entity whose type class is the same as the
        // converter's; the lambda casts each element to HibernateCustomTypeModel.
        declaredType = entity.hibernateTypes.firstOrNull {
            (it as HibernateCustomTypeModel).typeClass == typeClass
        }

        // Inserts when a matching declared type exists, or, without one, only when
        // generateTypeOnEntity is switched off.
        return declaredType != null || !pluginProjectConfig.state.generateTypeOnEntity
    }

    override fun generateModel(attr: EntityAttribute, entity: Entity, project: Project): AnnotationModel {
        val builder = AnnotationModelBuilder(FQN)

        val converter = attr.converter as HibernateCustomTypeModel
        // Prefers the declared type's name over the qualified name of the type class; if both are
        // null, the model is built with no parameter.
        val fqn = declaredType?.name ?: converter.typeClass?.qualifiedName

        fqn?.let { fqn ->
            if (HProjectUtils.isHibernate6Project(project, entity.psiClass?.module())) {
                builder.add("value", ClassParameter(fqn))
            } else {
                builder.add(ATTRIBUTE, StringParameter(fqn))
            }
        }

        return builder.build()
    }

    override fun getFqn(project: Project, module: Module?): String {
        return FQN
    }

    override fun getName(): String {
        return NAME
    }

    override fun knownAttributes(attribute: EntityAttribute?): List<String> {
        // Lists only "type", even though Hibernate 6 projects get a "value" parameter instead.
        return mutableListOf(ATTRIBUTE)
    }

    companion object {
        const val NAME = "Type"

        const val FQN = "org.hibernate.annotations.$NAME"

        private const val ATTRIBUTE = "type"
    }
}
