/*
 * Turns a member's WildcardIndexed annotation into a mutable model implementing IndexModel, or
 * null when the member lacks it. String attributes are read only when declared on the annotation,
 * so omitted ones stay null. useGeneratedName comes from the boolean attribute reader instead.
 */
package com.telsaria.ampsbb.model.mongo

import com.intellij.codeInsight.AnnotationUtil
import com.intellij.psi.PsiMember

data class WildCardIndexedModel(
    var name: String?,
    var useGeneratedName: Boolean?,
    var partialFilter: String?,
    var wildcardProjection: String?,
    var collation: String?,
) : IndexModel {
    companion object {
        fun parse(psiMember: PsiMember): WildCardIndexedModel? {
            // A missing annotation ends parsing early, so callers must handle a null result.
            val annotation = psiMember.getAnnotation("org.springframework.data.mongodb.core.index.WildcardIndexed") ?: return null
            return WildCardIndexedModel(
                name = AnnotationUtil.getDeclaredStringAttributeValue(annotation, "name"),
                useGeneratedName = AnnotationUtil.getBooleanAttributeValue(annotation, "useGeneratedName"),
                partialFilter = AnnotationUtil.getDeclaredStringAttributeValue(annotation, "partialFilter"),
                wildcardProjection = AnnotationUtil.getDeclaredStringAttributeValue(annotation, "wildcardProjection"),
                collation = AnnotationUtil.getDeclaredStringAttributeValue(annotation, "collation"),

            )
        }
    }
}
