/*
 * Common read-only view of a domain class: its name, package, attributes, id attribute and entity
 * flags. getAttribute defaults to the first attribute whose name matches exactly, or null.
 */
package com.telsaria.ampjpb.pojo

import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.psi.PsiClass

interface PojoBean {
    val psiClass: PsiClass?
    val allAttributes: List<EntityAttribute>
    val fqn: String
    val className: String
    val packageName: String?

    fun getAttribute(name: String): EntityAttribute? = allAttributes.firstOrNull { it.name == name }

    val idAttributeOrNull: EntityAttribute?
    val isBaseEntity: Boolean
    val isMappedSuperclass: Boolean
}
