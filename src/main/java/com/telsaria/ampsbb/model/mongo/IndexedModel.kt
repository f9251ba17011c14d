/*
 * Holds the attribute values of a Spring Data MongoDB `@Indexed` annotation as nullable fields, so
 * an attribute the helpers cannot read stays null. The companion `parse` reads that annotation
 * from a PSI member and fills every field through IntelliJ annotation helpers.
 */
package com.telsaria.ampsbb.model.mongo

import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiMember

/**
 * See [org.springframework.data.mongodb.core.index.Indexed]
 */
data class IndexedModel(

    var unique: Boolean? = null,

    var direction: IndexDirection? = null,

    var sparse: Boolean? = null,

    var name: String? = null,

    var useGeneratedName: Boolean? = null,

    var background: Boolean? = null,

    var expireAfterSeconds: Int? = null,

    var expireAfter: String? = null,

    var partialFilter: String? = null,

    var collation: String? = null

) : IndexModel {

    companion object {
        fun parse(psiMember: PsiMember): IndexedModel? {
            // Returns null when the member has no annotation with this fully qualified name.
            val annotation = psiMember.getAnnotation("org.springframework.data.mongodb.core.index.Indexed") ?: return null
            // Arguments are positional and must follow the constructor's order, because several
            // neighbours share a type and would swap silently. `expireAfterSeconds` is read as a
            // long and narrowed with `toInt`, which keeps only the low 32 bits.
            return IndexedModel(
                AnnotationUtil.getBooleanAttributeValue(annotation, "unique"),
                StudioAnnotationUtil.getDeclaredEnumStringValue(annotation, "direction")?.let {
                    // Enum text that matches no `IndexDirection` constant falls back to
                    // `ASCENDING`.
                    StringUtil.parseEnum(it, IndexDirection.ASCENDING, IndexDirection::class.java)
                },
                AnnotationUtil.getBooleanAttributeValue(annotation, "sparse"),
                AnnotationUtil.getDeclaredStringAttributeValue(annotation, "name"),
                AnnotationUtil.getBooleanAttributeValue(annotation, "useGeneratedName"),
                AnnotationUtil.getBooleanAttributeValue(annotation, "background"),
                StudioAnnotationUtil.getDeclaredLongAttributeValue(annotation, "expireAfterSeconds")?.toInt(),
                AnnotationUtil.getDeclaredStringAttributeValue(annotation, "expireAfter"),
                AnnotationUtil.getDeclaredStringAttributeValue(annotation, "partialFilter"),
                AnnotationUtil.getDeclaredStringAttributeValue(annotation, "collation")
            )
        }
    }
}
