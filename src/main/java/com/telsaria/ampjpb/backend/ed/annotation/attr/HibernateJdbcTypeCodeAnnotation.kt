/*
 * Emits Hibernate's JdbcTypeCode for a non-transient attribute that has a JDBC type code. The code
 * is written as a SqlTypes constant reference when HibernateSqlType knows it, and as the bare
 * number otherwise.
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
import com.telsaria.ampjpb.db.HibernateSqlType

/** Hibernate 6's JdbcTypeCode with the attribute's type code, as a SqlTypes constant. */
class HibernateJdbcTypeCodeAnnotation : Annotation() {
    override fun isInsert(attribute: EntityAttribute, entity: Entity): Boolean =
        attribute.jdbcTypeCode != null && !attribute.isTransient

    override fun generateModel(attr: EntityAttribute, entity: Entity, project: Project): AnnotationModel {
        // Without a code the inherited model is returned. isInsert excludes that case, so it
        // matters only when generateModel is called without isInsert.
        val code = attr.jdbcTypeCode ?: return super.generateModel(attr, entity, project)
        val builder = AnnotationModelBuilder(FQN)
        // Looks the numeric code up among the known SQL types; the result is null when no entry
        // has that code.
        val sqlType = HibernateSqlType.findBySqlCode(code)
        // Example: a code whose entry is named X becomes org.hibernate.type.SqlTypes.X, while an
        // unknown code such as 12345 is written as the literal 12345.
        builder.add(VALUE_ATTR, ReferenceParameter(sqlType?.let { "org.hibernate.type.SqlTypes.${it.name}" } ?: code.toString()))
        return builder.build()
    }

    override fun knownAttributes(attribute: EntityAttribute?): List<String> = mutableListOf(VALUE_ATTR)

    override fun getFqn(project: Project?, module: Module?): String = FQN

    override fun getName(): String = NAME

    companion object {
        const val NAME = "JdbcTypeCode"
        const val FQN = "org.hibernate.annotations.$NAME"
        const val VALUE_ATTR = "value"
    }
}
