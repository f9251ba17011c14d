package com.telsaria.ampsbb.palette.mongo.tostring

import com.telsaria.ampjpb.action.creation.entity.JpabGenerateToStringActionHandler
import com.telsaria.ampjpb.model.EntityKey
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import com.intellij.psi.PsiModifier

/**
 * toString() generation handler for MongoDB document classes.
 */
class MongoGenerateToStringActionHandler @JvmOverloads constructor(
        insertAtCaretPosition: Boolean = false) : JpabGenerateToStringActionHandler(insertAtCaretPosition) {

    /**
     * Skipped because Mongo documents are not JPA entities.
     */
    override fun checkIsEntity() = false

    override fun getKeys(psiClass: PsiClass): List<EntityKey> = psiClass.getMongoKeyFields()

    /**
     * Includes inherited fields; static fields are never printed.
     */
    override fun filterFields(psiClass: PsiClass): List<PsiField> = psiClass.allFields
            .filter { !it.hasModifierProperty(PsiModifier.STATIC) }
            .filterNot {
                // Skip lazily loaded document references
                val annotation = AnnotationUtil.findAnnotation(it,
                        "org.springframework.data.mongodb.core.mapping.DocumentReference",
                        "org.springframework.data.mongodb.core.mapping.DBRef")
                // Printing a lazy reference would trigger a load; an absent lazy attribute counts
                // as false.
                annotation != null && (AnnotationUtil.getBooleanAttributeValue(annotation, "lazy") ?: false)
            }
}
