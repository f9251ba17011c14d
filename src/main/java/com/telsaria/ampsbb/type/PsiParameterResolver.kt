/*
 * Resolves a Java parameter solely from a value annotation on it, returning null when it has none.
 */
package com.telsaria.ampsbb.type

import com.intellij.psi.PsiParameter

class PsiParameterResolver : PsiElementValueResolver<PsiParameter> {
    override fun psiElementType(): Class<PsiParameter> {
        return PsiParameter::class.java
    }

    override fun resolve(psiElement: PsiParameter): PsiValueHolder? {
        psiElement.resolveValueAnnotatedValue()?.let { return it }
        return null
    }
}
