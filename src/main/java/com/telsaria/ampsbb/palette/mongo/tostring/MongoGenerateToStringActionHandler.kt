/*
 * Generates toString for MongoDB classes and provides the key-field lookup that the
 * equals/hashCode handler also uses. The handler skips the entity check, takes keys from
 * getMongoKeyFields, and prints only non-static fields that are not lazy document references.
 * getMongoKeyFields reads the id attribute from the PojoBeanFactory bean and the id member from
 * PojoBeanUtils. It returns an empty list if either is missing.
 */
package com.telsaria.ampsbb.palette.mongo.tostring

import com.telsaria.ampjpb.action.creation.entity.JpabGenerateToStringActionHandler
import com.telsaria.ampjpb.model.EntityKey
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import com.intellij.psi.PsiModifier
import com.telsaria.ampjpb.model.EmbeddedID
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.SimpleId
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.getType
import com.intellij.psi.PsiClassType

/**
 * toString() generation handler for MongoDB document classes.
 */
class MongoGenerateToStringActionHandler @JvmOverloads constructor(
        insertAtCaretPosition: Boolean = false) : JpabGenerateToStringActionHandler(insertAtCaretPosition) {

    override fun checkIsEntity() = false

    override fun getKeys(psiClass: PsiClass): List<EntityKey> = psiClass.getMongoKeyFields()

    /**
     * allFields includes fields inherited from superclasses, so those pass through the same
     * filters.
     */
    override fun filterFields(psiClass: PsiClass): List<PsiField> = psiClass.allFields
            .filter { !it.hasModifierProperty(PsiModifier.STATIC) }
            .filterNot {
                // Skip lazily loaded document references
                val annotation = AnnotationUtil.findAnnotation(it,
                        "org.springframework.data.mongodb.core.mapping.DocumentReference",
                        "org.springframework.data.mongodb.core.mapping.DBRef")
                // A missing lazy attribute reads as false, so a DBRef or DocumentReference without
                // lazy = true is still printed.
                annotation != null && (AnnotationUtil.getBooleanAttributeValue(annotation, "lazy") ?: false)
            }
}

fun PsiClass.getMongoKeyFields(): List<EntityKey> {
    val result = ArrayList<EntityKey>()

    val pojoBean = PojoBeanFactory.getBean(this)
    val idAttribute = pojoBean.idAttributeOrNull ?: return emptyList()
    val idMember = PojoBeanUtils.getIdMember(this) ?: return emptyList()

    // An id mapped as an association becomes an EmbeddedID over the resolved id class, with the id
    // member as its single SimpleId. If the id type does not resolve to a class, the result stays
    // empty.
    if (idAttribute.mappingType == EntityAttribute.MappingType.ASSOCIATION) {
        val idType = idMember.getType() as? PsiClassType
        val idClass = idType?.resolve()
        if (idClass != null) {
            val simpleId = SimpleId(this, idMember, true)
            result.add(EmbeddedID(this, listOf(simpleId), idClass))
        }
    } else {
        // Any other mapping type yields exactly one SimpleId for the id member.
        result.add(SimpleId(this, idMember))
    }

    return result
}
