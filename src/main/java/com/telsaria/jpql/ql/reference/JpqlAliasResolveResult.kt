/*
 * Wraps an alias declaration as a resolve result that points at its identifier, with validity
 * taken from the declaration's PSI validity.
 */
package com.telsaria.jpql.ql.reference

import com.telsaria.jpql.ql.psi.JpqlAliasDeclaration
import com.intellij.psi.PsiElement

class JpqlAliasResolveResult(val alias: JpqlAliasDeclaration) : JpqlResolveResult {
    override val element: PsiElement
        get() = alias.identifier

    val isValidResult: Boolean
        get() = alias.isValid
}
