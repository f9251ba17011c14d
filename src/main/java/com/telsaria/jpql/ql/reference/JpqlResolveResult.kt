/*
 * Common interface for a resolve target, which may be null.
 */
package com.telsaria.jpql.ql.reference

import com.intellij.psi.PsiElement

/**
 * What a name in a query resolves to: an alias declaration or an entity attribute.
 */
interface JpqlResolveResult {
    val element: PsiElement?
}
