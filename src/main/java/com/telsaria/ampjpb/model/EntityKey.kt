/*
 * Defines the base key type and an extension that builds a class's keys from its JPA and Hibernate
 * annotations. Each key is tied to an entity class and lists the PSI members that make it up. Keys
 * are appended in order: a simple or IdClass key, then an embedded id, then a natural id.
 */
package com.telsaria.ampjpb.model

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMember
import com.telsaria.ampjpb.backend.ed.annotation.getJpaFqn
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation
import com.telsaria.ampjpb.util.getType
import com.telsaria.ampjpb.util.module
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClassObjectAccessExpression
import com.intellij.psi.PsiClassType
import com.intellij.psi.impl.source.PsiClassReferenceType

abstract class EntityKey(val entity: PsiClass) {
    abstract val idMembers: List<PsiMember>
}

/**
 * Collects the keys of this class: @Id or @IdClass, @EmbeddedId and @NaturalId members.
 * For an embeddable or id class every field is treated as a key part.
 */
fun PsiClass.getKeyFields(isEmbeddedOrIdClass: Boolean = false): MutableList<EntityKey> {
    val ids = mutableListOf<EntityKey>()
    if (isEmbeddedOrIdClass) {
        // Each field becomes its own part, flagged true as with the parts of IdClass and embedded
        // keys.
        ids += allFields.map { SimpleId(this, it, true) }
        return ids
    }

    val primitiveFields = allFields
    // Fields and methods are both searched, so annotated getters count as well as annotated
    // fields.
    val members = primitiveFields.toList() + allMethods.toList()
    val module = module()

    val idClassAnnotation: PsiAnnotation? = getAnnotation(getJpaFqn(project, module,
            JpaEntityAnnotation.IdClass))
    // Without @IdClass only the first @Id member is kept; with it, every @Id member becomes a part
    // of one IdClass key.
    if (idClassAnnotation == null) {
        members.firstOrNull { it.hasAnnotation(getJpaFqn(project, module,
                JpaAttributeAnnotation.Id)) }?.let {
            ids.add(SimpleId(this, it))
        }
    } else {
        val psiExpression = idClassAnnotation.findAttributeValue("value") as PsiClassObjectAccessExpression
        val idClass = (psiExpression.operand.type as PsiClassReferenceType).resolve()
        // If the class named in the annotation does not resolve, no IdClass key is added.
        if (idClass != null) {
            ids.add(IdClass(this,
                    members.filter { it.hasAnnotation(getJpaFqn(project, module,
                            JpaAttributeAnnotation.Id)) }.map { SimpleId(this, it, true) }.toMutableList(),
                    idClass))
        }
    }

    val embeddedIdPsi = members.firstOrNull {
        it.hasAnnotation(getJpaFqn(project, module, JpaAttributeAnnotation.EmbeddedId))
    }
    // The embedded id member's type must resolve to a class; otherwise no key is added for it.
    if (embeddedIdPsi != null) {
        ((embeddedIdPsi.getType() as? PsiClassType)?.resolve())?.let {
            ids.add(EmbeddedID(this, listOf(SimpleId(this, embeddedIdPsi, true)), it))
        }
    }

    val naturalIds = members.filter { it.hasAnnotation("org.hibernate.annotations.NaturalId") }
    if (naturalIds.isNotEmpty()) {
        ids.add(NaturalId(this, naturalIds.map { SimpleId(this, it) }))
    }

    return ids
}
