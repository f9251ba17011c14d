/*
 * Writes attribute fields into Kotlin Mongo documents. It converts each Mongo attribute model into
 * a Spring Data attribute model and delegates field creation to the Kotlin Spring Data entity
 * writer. Annotations are rendered in Kotlin syntax by a single renderer instance shared across
 * calls.
 */
package com.telsaria.ampsbb.mongo

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationRenderer
import com.telsaria.ampintellij.backend.ed.annotation.KotlinAnnotationRenderer
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.SpringDataAttributeModel
import com.telsaria.ampsbb.jdbc.KotlinSpringDataEntityWriter
import com.telsaria.ampsbb.model.mongo.MongoAttributeModel
import com.telsaria.ampsbb.model.mongo.MongoDocumentPsi
import com.telsaria.ampsbb.model.mongo.MongoDocumentWriter
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiField

class KotlinMongoDocumentWriter(val project: Project) : MongoDocumentWriter() {

    private val renderer = KotlinAnnotationRenderer()
    private val springDataEntityWriter = KotlinSpringDataEntityWriter(project)

    override val annotationRender: AnnotationRenderer get() = renderer

    override fun createAttributeField(
        attribute: MongoAttributeModel,
        documentPsi: MongoDocumentPsi,
        caretOffset: Int
    ): PsiField? {
        // The conversion lets the Spring Data writer handle Mongo attributes. documentPsi must
        // also be an EntityPsi, otherwise the cast below throws ClassCastException.
        val springDataAttributeModel: SpringDataAttributeModel = attribute.toSpringDataAttributeModel()
        return springDataEntityWriter.createAttributeField(
            springDataAttributeModel,
            documentPsi as EntityPsi,
            caretOffset
        )
    }
}
