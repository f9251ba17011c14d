/*
 * Resolves a simple name inside a Kotlin string template, such as $name, by resolving the name's
 * references and passing each target to PsiValueProvider.
 */
package com.telsaria.ampsbb.type

import org.jetbrains.kotlin.psi.KtSimpleNameStringTemplateEntry

class KtSimpleNameStringTemplateEntryResolver : PsiElementValueResolver<KtSimpleNameStringTemplateEntry> {
    override fun psiElementType(): Class<KtSimpleNameStringTemplateEntry> {
        return KtSimpleNameStringTemplateEntry::class.java
    }

    override fun resolve(psiElement: KtSimpleNameStringTemplateEntry): PsiValueHolder? {
        // References are tried in order, and the first target that yields a holder wins; null is
        // returned when none does.
        psiElement.expression
                ?.references
                ?.forEach { reference ->
                    reference?.resolve()?.let { element ->
                        PsiValueProvider.resolvedValueWithHolder(element)?.let { return it }
                    }
                }

        return null
    }
}
