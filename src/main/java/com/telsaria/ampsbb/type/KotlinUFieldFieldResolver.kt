/*
 * Resolves a Kotlin UAST field's value. A property source goes to KtPropertyResolver and other
 * sources to PsiValueProvider. When that gives null, including for a missing source,
 * resolveValueAnnotatedValue is tried last.
 */
package com.telsaria.ampsbb.type

import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.uast.kotlin.KotlinUField

class KotlinUFieldFieldResolver : PsiElementValueResolver<KotlinUField> {
    override fun psiElementType(): Class<KotlinUField> {
        return KotlinUField::class.java
    }

    override fun resolve(psiElement: KotlinUField): PsiValueHolder? {
        var holder = when (val sourcePsi = psiElement.sourcePsi) {
            is KtProperty -> KtPropertyResolver().resolve(sourcePsi)
            else -> sourcePsi?.let { PsiValueProvider.resolvedValueWithHolder(it) }
        }
        if (holder == null) {
            holder = psiElement.resolveValueAnnotatedValue()
        }
        return holder
    }
}
