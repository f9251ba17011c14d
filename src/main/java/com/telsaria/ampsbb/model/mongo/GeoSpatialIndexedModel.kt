/*
 * Turns the GeoSpatialIndexed annotation on a PSI member into a mutable model that implements
 * IndexModel, so it can be handled alongside other index models. The companion parse function
 * returns null when the annotation is missing. Otherwise it reads each attribute independently and
 * passes the results straight to the constructor.
 */
package com.telsaria.ampsbb.model.mongo

import com.telsaria.ampjpb.util.StudioAnnotationUtil.getDeclaredEnumStringValue
import com.telsaria.ampjpb.util.StudioAnnotationUtil.getDeclaredLongAttributeValue
import com.intellij.codeInsight.AnnotationUtil.getBooleanAttributeValue
import com.intellij.codeInsight.AnnotationUtil.getDeclaredStringAttributeValue
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiMember

/**
 * Model for [GeoSpatialIndexed][org.springframework.data.mongodb.core.index.GeoSpatialIndexed] field.
 */
data class GeoSpatialIndexedModel(
    var name: String?,
    var useGeneratedName: Boolean?,
    var min: Int?,
    var max: Int?,
    var bits: Int?,
    var type: GeoSpatialIndexType?,
    var additionalField: String?
) : IndexModel {

    companion object {
        /**
         * Parses [GeoSpatialIndexed][org.springframework.data.mongodb.core.index.GeoSpatialIndexed]
         * annotation attributes.
         *
         * @param psiMember member to parse
         * @return null if [GeoSpatialIndexed][org.springframework.data.mongodb.core.index.GeoSpatialIndexed]
         * annotation isn't present on member
         */
        fun parse(psiMember: PsiMember): GeoSpatialIndexedModel? {
            // Returning null here, unlike FieldModel's empty fallback, lets callers tell an
            // unannotated member from an annotated one whose attributes are all unset.
            val geoIndexedAnnotation =
                psiMember.getAnnotation("org.springframework.data.mongodb.core.index.GeoSpatialIndexed") ?: return null

            val name = getDeclaredStringAttributeValue(geoIndexedAnnotation, "name")
            val useGeneratedName = getBooleanAttributeValue(geoIndexedAnnotation, "useGeneratedName")
            // min, max and bits come back as Long and are narrowed by toInt, which keeps the low
            // 32 bits. For example, 4294967301 (2^32 + 5) would become 5.
            val min = getDeclaredLongAttributeValue(geoIndexedAnnotation, "min")?.toInt()
            val max = getDeclaredLongAttributeValue(geoIndexedAnnotation, "max")?.toInt()
            val bits = getDeclaredLongAttributeValue(geoIndexedAnnotation, "bits")?.toInt()
            // Enum text that matches no GeoSpatialIndexType name maps to GEO_2D, while a missing
            // attribute leaves type null.
            val type = getDeclaredEnumStringValue(geoIndexedAnnotation, "type")?.let {
                StringUtil.parseEnum(it, GeoSpatialIndexType.GEO_2D, GeoSpatialIndexType::class.java)
            }
            val additionalField = getDeclaredStringAttributeValue(geoIndexedAnnotation, "additionalField")

            // Every property is a var, so callers may adjust the parsed values afterwards.
            return GeoSpatialIndexedModel(name, useGeneratedName, min, max, bits, type, additionalField)
        }
    }
}
