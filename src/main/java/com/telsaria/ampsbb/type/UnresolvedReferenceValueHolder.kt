/*
 * Holds a reference that resolved to nothing, with its source text as the value.
 */
package com.telsaria.ampsbb.type

import com.intellij.psi.PsiReferenceExpression

class UnresolvedReferenceValueHolder(psiReference: PsiReferenceExpression) : PsiValueHolder(psiReference, psiReference.text) {
    val psiReference: PsiReferenceExpression? = psiElement as PsiReferenceExpression?
}
