/*
 * Wraps an entity attribute as a resolve result whose element is the attribute's PSI element, and
 * it counts as valid only while that element is non-null.
 */
package com.telsaria.jpql.ql.reference

import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.psi.PsiElement

class JpaEntityAttributeResolveResult(val entityAttribute: EntityAttribute) : JpqlResolveResult {
    override val element: PsiElement?
        get() = entityAttribute.psiElement

    val isValidResult: Boolean
        get() = entityAttribute.psiElement != null
}
