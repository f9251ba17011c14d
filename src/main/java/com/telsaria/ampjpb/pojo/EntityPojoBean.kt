/*
 * Adapts an Entity model to the PojoBean interface by forwarding names, attributes, flags and id
 * lookup to the wrapped entity. When the entity is an EntityPsi, the extra accessors return
 * attributes with generic types resolved. For any other entity they fall back to the plain
 * attributes.
 */
package com.telsaria.ampjpb.pojo

import com.telsaria.ampjpb.model.BaseEntity
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityPsi
import com.intellij.psi.PsiClass

class EntityPojoBean(val entity: Entity) : PojoBean {
    override val psiClass: PsiClass? get() = entity.psiClass
    override val allAttributes: List<EntityAttribute> get() = entity.allAttributes

    val allGenericResolvedAttributes: List<EntityAttribute>
        get() = when(entity) {
            is EntityPsi -> entity.allGenericResolvedAttributes
            else -> allAttributes
        }

    override val fqn: String get() = entity.fqn
    override val className: String get() = entity.className
    override val packageName: String get() = entity.packageName
    override val idAttributeOrNull: EntityAttribute? get() = entity.idAttributeOrNull
    /**
     * Returns the first generic-resolved attribute accepted by Entity.IdPredicate, or null when
     * none matches; entities that are not EntityPsi use their own id lookup.
     */
    fun getIdGenericResolvedAttributeOrNull(): EntityAttribute? {
        return when(entity) {
            is EntityPsi -> entity.allGenericResolvedAttributes.firstOrNull { Entity.IdPredicate().apply(it) }
            else -> entity.idAttributeOrNull
        }
    }
    override val isBaseEntity: Boolean get() = entity is BaseEntity
    override val isMappedSuperclass: Boolean get() = entity.isMappedSuperclass

    /**
     * Beans are equal only when they share the runtime class and the fqn, which stays consistent
     * with hashCode using fqn alone.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as PojoBean
        if (fqn != other.fqn) return false
        return true
    }

    override fun hashCode(): Int {
        return fqn.hashCode()
    }

    override fun getAttribute(name: String): EntityAttribute? = super.getAttribute(name)
}
