/*
 * Writes JDBC table attributes into Kotlin classes: each JDBC attribute is converted to a Spring
 * Data attribute model and handed to `KotlinSpringDataEntityWriter`, and annotations are rendered
 * with the Kotlin renderer.
 */
package com.telsaria.ampsbb.jdbc

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationRenderer
import com.telsaria.ampintellij.backend.ed.annotation.KotlinAnnotationRenderer
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.JdbcAttributeModel
import com.telsaria.ampjpb.model.SpringDataAttributeModel
import com.telsaria.ampsbb.model.jdbc.JdbcTableWriter
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiField

class KotlinJdbcTableWriter(project: Project) : JdbcTableWriter(project) {

  private val renderer = KotlinAnnotationRenderer()

  private val springDataEntityWriter = KotlinSpringDataEntityWriter(project)

  override val annotationRender: AnnotationRenderer get() = renderer

  override fun createAttributeField(attribute: JdbcAttributeModel, documentPsi: EntityPsi, caretOffset: Int): PsiField? {
    // The conversion needs the project, and the field returned is whatever the Spring Data writer
    // yields, including null.
    val springDataAttributeModel: SpringDataAttributeModel = attribute.toSpringDataAttributeModel(project)
    return springDataEntityWriter.createAttributeField(springDataAttributeModel, documentPsi, caretOffset)
  }
}
