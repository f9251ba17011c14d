/*
 * Reads the Spring Data MongoDB Field annotation on a PSI member into a mutable data holder. The
 * companion parse function is the only entry point. When the annotation is absent it returns a
 * model with every property null, never null itself.
 */
package com.telsaria.ampsbb.model.mongo

import com.telsaria.ampjpb.util.StudioAnnotationUtil.getDeclaredEnumStringValue
import com.telsaria.ampjpb.util.StudioAnnotationUtil.getDeclaredLongAttributeValue
import com.intellij.codeInsight.AnnotationUtil.getDeclaredStringAttributeValue
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiMember

/**
 * Model for [Field][org.springframework.data.mongodb.core.mapping.Field] field.
 */
data class FieldModel(
    var name: String? = null,
    var order: Int? = null,
    var targetType: FieldTargetType? = null,
    var write: MongoWriteType? = null
) {

    companion object {
        /**
         * Parses attributes of [Field][org.springframework.data.mongodb.core.mapping.Field] annotation.
         * Also supports "value" attribute.
         *
         * @return populated [FieldModel] or one with all fields set to null
         * if [Field][org.springframework.data.mongodb.core.mapping.Field] annotation isn't present on member
         */
        fun parse(psiMember: PsiMember): FieldModel {
            val fieldAnnotation =
                psiMember.getAnnotation("org.springframework.data.mongodb.core.mapping.Field") ?: return FieldModel()
            // The explicit name attribute wins, and value is read only when name yields null, so
            // when both are set, name is used.
            val name = getDeclaredStringAttributeValue(fieldAnnotation, "name")
                ?: getDeclaredStringAttributeValue(fieldAnnotation, "value")
            // The order arrives as a Long and is narrowed with toInt, which keeps only the low 32
            // bits of an out-of-range number.
            val order = getDeclaredLongAttributeValue(fieldAnnotation, "order")?.toInt()
            // Text that matches no FieldTargetType constant falls back to IMPLICIT rather than
            // null; only a missing attribute leaves targetType null.
            val targetType = getDeclaredEnumStringValue(fieldAnnotation, "targetType")
                ?.let { StringUtil.parseEnum(it, FieldTargetType.IMPLICIT, FieldTargetType::class.java) }
            // As with targetType, unmatched text becomes NON_NULL, while a missing attribute stays
            // null.
            val write = getDeclaredEnumStringValue(fieldAnnotation, "write")
                ?.let { StringUtil.parseEnum(it, MongoWriteType.NON_NULL, MongoWriteType::class.java) }
            return FieldModel(name, order, targetType, write)
        }
    }
}
