/*
 * Reads the reference annotation on a PSI member into a mutable data holder. parse checks for
 * DocumentReference first, then DBRef, and returns null when neither is present. It then copies
 * the annotation's string attributes and its lazy flag into the model. The kind is resolved
 * separately by checking the same two annotations in the same order.
 */
package com.telsaria.ampsbb.model.mongo

import com.intellij.codeInsight.AnnotationUtil
import com.intellij.psi.PsiMember

data class ReferenceModel(
        var type: MongoReferenceType?,
        var db: String?,
        var lazy: Boolean?,
        var collection: String?,
        var lookup: String?,
        var sort: String?
) {
    companion object {
        const val DEFAULT_LOOKUP_VALUE = "{ '_id' : ?#{#target} }"

        fun parse(psiMember: PsiMember): ReferenceModel? {
            val documentReferenceAnno = psiMember.getAnnotation("org.springframework.data.mongodb.core.mapping.DocumentReference")
            // When a member carries both annotations, the DocumentReference one supplies the
            // attributes, matching the precedence getReferenceType uses for the kind.
            val annotation = documentReferenceAnno ?: psiMember.getAnnotation("org.springframework.data.mongodb.core.mapping.DBRef") ?: return null
            val type = getReferenceType(psiMember)

            // The declared-only string getters yield null for attributes left at their default, so
            // an omitted db, collection, lookup or sort stays null here.
            return ReferenceModel(
                    type,
                    AnnotationUtil.getDeclaredStringAttributeValue(annotation, "db"),
                    AnnotationUtil.getBooleanAttributeValue(annotation, "lazy"),
                    AnnotationUtil.getDeclaredStringAttributeValue(annotation, "collection"),
                    AnnotationUtil.getDeclaredStringAttributeValue(annotation, "lookup"),
                    AnnotationUtil.getDeclaredStringAttributeValue(annotation, "sort")
            )
        }

        private fun getReferenceType(psiMember: PsiMember): MongoReferenceType? {
            return when {
                psiMember.hasAnnotation("org.springframework.data.mongodb.core.mapping.DocumentReference") -> MongoReferenceType.DocumentReference
                psiMember.hasAnnotation("org.springframework.data.mongodb.core.mapping.DBRef") -> MongoReferenceType.DBRef
                else -> null
            }
        }
    }
}
