/*
 * Java-specific writer for Spring Data JDBC attributes: it renders annotations with the Java
 * renderer and creates the field by converting the JDBC model to a Spring Data attribute model and
 * handing it to the Java Spring Data entity writer.
 */
package com.telsaria.ampsbb.model.jdbc

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationRenderer
import com.telsaria.ampintellij.backend.ed.annotation.JavaAnnotationRenderer
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.JavaSpringDataEntityWriter
import com.telsaria.ampjpb.model.JdbcAttributeModel
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiField

class JavaJdbcTableWriter(project: Project) : JdbcTableWriter(project) {

    private val renderer = JavaAnnotationRenderer()
    private val springDataEntityWriter = JavaSpringDataEntityWriter(project)

    override val annotationRender: AnnotationRenderer
        get() = renderer

    override fun createAttributeField(
        attribute: JdbcAttributeModel,
        documentPsi: EntityPsi,
        caretOffset: Int
    ): PsiField? {
        // The conversion wraps aggregate references as AggregateReference with the target's ID
        // type before delegating.
        val springDataAttributeModel = attribute.toSpringDataAttributeModel(project)
        return springDataEntityWriter.createAttributeField(springDataAttributeModel, documentPsi, caretOffset)
    }
}
