/*
 * Builds the Kotlin form of a Mongo document class: it maps the model's id type to a Kotlin type
 * name and, when there is one, adds a nullable id field annotated with Spring Data's @Id, with no
 * accessors.
 */
package com.telsaria.ampsbb.mongo

import com.telsaria.ampjpb.reference.TemplateHelper
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass

class KotlinMongoDocumentCreator(project: Project) : MongoDocumentCreator(project) {

    override fun initDocumentClass(documentClass: PsiClass, model: MongoDocumentModel) {
        val idTypeFqn: String? = when(val idType = model.idType) {
            null -> null
            // A null composite id name leaves idTypeFqn null, so no id field is added.
            IdType.CUSTOM -> model.compositeIdFqn
            // Basic id types map to Kotlin names rather than Java class names; other types keep
            // their datatype FQN.
            IdType.STRING -> "String"
            IdType.INTEGER -> "Int"
            IdType.LONG -> "Long"
            else -> idType.datatype?.fqn
        }

        // Without a template helper nothing is added to the class.
        val templateHelper = TemplateHelper.getInstance(documentClass) ?: return


        if (idTypeFqn != null) {
            // The field is nullable and starts as null, so IdType.LONG gives "var id: Long? =
            // null".
            val idField = templateHelper.createFieldFromText("""
            @org.springframework.data.annotation.Id
            var id: $idTypeFqn? = null
            """.trimIndent(), documentClass)

            templateHelper.addFieldToClass(documentClass, idField)
        }
    }

    override val template: String get() = "com.telsaria.ampsbb.MongoDocument.kt"

}
