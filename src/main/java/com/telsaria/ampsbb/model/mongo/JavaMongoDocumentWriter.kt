/*
 * Java version of the Mongo document writer. It keeps one Java annotation renderer and one Spring
 * Data entity writer for the project. To create a field, it converts the Mongo attribute into a
 * Spring Data attribute model and delegates to that entity writer.
 */
package com.telsaria.ampsbb.model.mongo

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationRenderer
import com.telsaria.ampintellij.backend.ed.annotation.JavaAnnotationRenderer
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.JavaSpringDataEntityWriter
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiField

class JavaMongoDocumentWriter(project: Project) : MongoDocumentWriter() {

    private val renderer = JavaAnnotationRenderer()

    override val annotationRender: AnnotationRenderer
        get() = renderer

    private val springDataEntityWriter = JavaSpringDataEntityWriter(project)

    override fun createAttributeField(attribute: MongoAttributeModel, documentPsi: MongoDocumentPsi, caretOffset: Int): PsiField? {
        val springDataAttributeModel = attribute.toSpringDataAttributeModel()
        // The cast requires the document PSI to also be an `EntityPsi`, otherwise it throws
        // `ClassCastException`.
        return springDataEntityWriter.createAttributeField(springDataAttributeModel, documentPsi as EntityPsi, caretOffset)
    }
}
