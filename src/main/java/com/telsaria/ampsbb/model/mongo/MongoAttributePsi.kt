/*
 * Exposes Spring Data MongoDB mapping facts about one field or accessor of a document class, read
 * from its annotations. Each property computes its answer from the wrapped member and routes it
 * through member.cachedValue, and getInstance uses the same helper so that callers share one
 * wrapper per member. Index, field and reference details are handed to the IndexedModel,
 * GeoSpatialIndexedModel, WildCardIndexedModel, FieldModel and ReferenceModel parsers, which each
 * receive the raw member.
 */
package com.telsaria.ampsbb.model.mongo

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiExpression
import com.intellij.psi.PsiMember

class MongoAttributePsi(member: PsiMember) : EntityAttributePsi(member) {
    override fun isTransient(): Boolean {
        return member.cachedValue {
            member.hasAnnotation("org.springframework.data.annotation.Transient")
        }
    }

    override fun isId(): Boolean {
        return member.cachedValue {
            PojoBeanUtils.isIdAttr(member)
        }
    }

    override fun isVersion(): Boolean {
        return member.cachedValue {
            member.hasAnnotation("org.springframework.data.annotation.Version")
        }
    }

    val idType: MongoIdType? get() {
        return member.cachedValue {
            // The annotations are checked in order, so a member carrying both @Id and @MongoId
            // reports ID, and a member with neither gives null.
            when {
                member.getAnnotation("org.springframework.data.annotation.Id") != null -> MongoIdType.ID
                member.getAnnotation("org.springframework.data.mongodb.core.mapping.MongoId") != null -> MongoIdType.MONGO_ID
                else -> null
            }
        }
    }

    val idTargetType: FieldTargetType? get() {
        // The result is null when the member has no @MongoId or when neither attribute yields a
        // value. parseEnum falls back to IMPLICIT when the string matches no FieldTargetType
        // constant.
        return member.cachedValue {
            // "targetType" takes precedence over "value"
            member.getAnnotation("org.springframework.data.mongodb.core.mapping.MongoId")?.let {
                StudioAnnotationUtil.getDeclaredEnumStringValue(it, "targetType")?.let { value ->
                    return@cachedValue StringUtil.parseEnum(value, FieldTargetType.IMPLICIT, FieldTargetType::class.java)
                }
                StudioAnnotationUtil.getDeclaredEnumStringValue(it, "value")?.let { value ->
                    return@cachedValue StringUtil.parseEnum(value, FieldTargetType.IMPLICIT, FieldTargetType::class.java)
                }
            }
        }
    }

    val indexType: MongoIndexType? get() {
        return member.cachedValue {
            // Each constant's name is appended to the index package to form an annotation name, so
            // a constant must be named exactly like the annotation's simple name. When several of
            // these annotations are present, the first constant in declaration order wins.
            MongoIndexType.values().firstOrNull { member.getAnnotation("org.springframework.data.mongodb.core.index.${it.name}") != null }
        }
    }

    val indexedModel: IndexedModel? get() {
        return member.cachedValue {
            IndexedModel.parse(member)
        }
    }

    val geoSpatialIndexedModel: GeoSpatialIndexedModel? get() {
        return member.cachedValue {
            GeoSpatialIndexedModel.parse(member)
        }
    }

    val wildcardIndexedModel: WildCardIndexedModel? get() {
        return member.cachedValue {
            WildCardIndexedModel.parse(member)
        }
    }

    val weightTextIndexed: String? get() {
        return member.cachedValue {
            val annotation = member.getAnnotation("org.springframework.data.mongodb.core.index.TextIndexed")
            val orderValue = annotation?.findDeclaredAttributeValue("weight")

            // The weight is returned as source text and is not evaluated: a weight written as 2.0f
            // yields "2.0f", and a constant reference yields the reference text. The result is
            // null when @TextIndexed or its weight is absent, or when the value is not an
            // expression.
            if (orderValue is PsiExpression) {
                orderValue.text
            } else {
                null
            }
        }
    }

    val fieldModel: FieldModel? get() {
        return member.cachedValue {
            FieldModel.parse(member)
        }
    }

    val referenceModel: ReferenceModel? get() {
        return member.cachedValue {
            ReferenceModel.parse(member)
        }
    }

    companion object {
        /**
         * Returns the cached wrapper for the member rather than a new object on each call.
         */
        fun getInstance(member: PsiMember) = member.cachedValue {
            MongoAttributePsi(member)
        }
    }
}
