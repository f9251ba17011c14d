/*
 * Describes an entity attribute for query methods: its owning entity, its name and its PSI type.
 */
package com.telsaria.ampsbb.spring.data.query.method

import com.intellij.psi.PsiType

interface QueryEntityAttribute {
    val owningEntity: QueryEntityClass
    val name: String
    val type: PsiType
}
