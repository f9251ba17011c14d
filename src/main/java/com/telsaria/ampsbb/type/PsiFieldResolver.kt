/*
 * Resolves a Java field from its initializer through PsiValueProvider, falling back to a value
 * annotation on the field when there is no initializer or it resolves to nothing.
 */
package com.telsaria.ampsbb.type

import com.intellij.psi.PsiField

class PsiFieldResolver : PsiElementValueResolver<PsiField> {
    override fun psiElementType(): Class<PsiField> {
        return PsiField::class.java
    }

    override fun resolve(psiElement: PsiField): PsiValueHolder? {
        psiElement.initializer?.let { PsiValueProvider.resolvedValueWithHolder(it) }?.let { return it }

        return psiElement.resolveValueAnnotatedValue()
    }
}
