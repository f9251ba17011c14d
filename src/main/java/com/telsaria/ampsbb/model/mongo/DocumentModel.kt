package com.telsaria.ampsbb.model.mongo

import com.intellij.codeInsight.AnnotationUtil.getDeclaredStringAttributeValue
import com.intellij.psi.PsiClass

/**
 * Model for [Document][org.springframework.data.mongodb.core.mapping.Document] class
 */
data class DocumentModel(
    var collection: String?,
    var language: String?,
    var collation: String?
) {

    companion object {
        /**
         * Parses attributes of [Document][org.springframework.data.mongodb.core.mapping.Document]
         * annotation. Also supports "value" attribute.
         *
         * @param psiClass Psi class to parse
         * @return null if [Document][org.springframework.data.mongodb.core.mapping.Document]
         * annotation isn't present on class
         */
        fun parse(psiClass: PsiClass): DocumentModel? {
            val documentAnnotation =
                psiClass.getAnnotation("org.springframework.data.mongodb.core.mapping.Document") ?: return null
            // The "collection" attribute takes precedence; "value" is read only when "collection"
            // is not declared, so a class setting both keeps "collection".
            val collection = getDeclaredStringAttributeValue(documentAnnotation, "collection")
                ?: getDeclaredStringAttributeValue(documentAnnotation, "value")
            // Only explicitly declared attributes are read, so an omitted language or collation
            // stays null rather than taking the annotation default.
            val language = getDeclaredStringAttributeValue(documentAnnotation, "language")
            val collation = getDeclaredStringAttributeValue(documentAnnotation, "collation")
            return DocumentModel(collection, language, collation)
        }
    }
}
