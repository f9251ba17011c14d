/*
 * Resolves a Kotlin parameter's value: first through whatever its reference resolves to, via
 * PsiValueProvider, otherwise through a value annotation on its Java view.
 */
package com.telsaria.ampsbb.type

import com.intellij.psi.PsiModifierListOwner
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.uast.toUElement

class KtParameterExpression : PsiElementValueResolver<KtParameter> {
    override fun psiElementType(): Class<KtParameter> {
        return KtParameter::class.java
    }

    override fun resolve(psiElement: KtParameter): PsiValueHolder? {
        psiElement.reference?.resolve()
                ?.let { PsiValueProvider.resolvedValueWithHolder(it) }
                ?.let { return it }

        // The fallback takes the parameter's Java PSI from UAST, and only a modifier-list owner
        // can carry the annotation read here.
        psiElement.toUElement()?.javaPsi
                ?.let { it as? PsiModifierListOwner }
                ?.resolveValueAnnotatedValue()
                ?.let { return it }

        return null
    }
}
