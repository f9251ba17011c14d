/*
 * Decides whether a JPA member uses field or property access. The Access annotation is checked on
 * the field, then its getter, then the class. Failing those, access is inferred from whether the
 * entity's id attribute is a field or a method. The first answer found wins, and null means none
 * could be determined.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.util.PropertyUtilBase

enum class AccessType {
    FIELD, PROPERTY;

    companion object {
        fun resolve(str: String?): AccessType? {
            // Matching is by case-insensitive suffix, so "FIELD", "field" or "AccessType.PROPERTY"
            // all map. Null, empty or other text gives null.
            if (str.isNullOrEmpty()) return null

            return when {
                str.endsWith("FIELD", true) -> FIELD
                str.endsWith("PROPERTY", true) -> PROPERTY
                else -> null
            }
        }

        private fun getAccessTypeForPsiMember(member: PsiMember): AccessType? {
            // The Access annotation name depends on project and module, so it is resolved on every
            // call.
            val accessAnnotationFqn = JpaAttributeAnnotation.Access
                    .getFqn(member.project, member.module())

            if (member.hasAnnotation(accessAnnotationFqn)) {
                // If the annotation is reported present but cannot be found, the result is null
                // for this member, and the caller moves on to its next source.
                val annotation = AnnotationUtil
                        .findAnnotation(member as PsiModifierListOwner, accessAnnotationFqn) ?: return null

                return resolve(
                        StudioAnnotationUtil.getDeclaredEnumStringValue(annotation, "value")
                )
            }
            return null
        }

        fun getAccessType(field: PsiField, psiClass: PsiClass? = null): AccessType? {
            getAccessTypeForPsiMember(field)?.let {
                return it
            }

            PropertyUtilBase.findGetterForField(field)?.let { method ->
                getAccessTypeForPsiMember(method)?.let { return it }
            }

            // An explicit class argument overrides the field's own containing class. With neither
            // available, the result is null.
            val containingClass = psiClass ?: field.containingClass ?: return null

            getAccessTypeForPsiMember(containingClass)?.let {
                return it
            }

            val idAttribute = EntityPsi.getInstance(containingClass).idAttributeOrNull as EntityAttributePsi? ?: return null
            // An expired id attribute gives null rather than a guess.
            if (idAttribute.isExpired()) return null
            return when(idAttribute.member) {
                is PsiField -> AccessType.FIELD
                is PsiMethod -> AccessType.PROPERTY
                else  -> null
            }


        }
    }
}
