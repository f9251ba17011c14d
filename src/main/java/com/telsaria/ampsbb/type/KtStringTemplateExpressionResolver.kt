/*
 * Resolves a whole Kotlin string template by resolving each entry through PsiValueProvider and
 * concatenating the values.
 */
package com.telsaria.ampsbb.type

import org.jetbrains.kotlin.psi.KtStringTemplateExpression

class KtStringTemplateExpressionResolver : PsiElementValueResolver<KtStringTemplateExpression> {
    override fun psiElementType(): Class<KtStringTemplateExpression> {
        return KtStringTemplateExpression::class.java
    }

    override fun resolve(psiElement: KtStringTemplateExpression): PsiValueHolder? {
        // Entries without a resolved value are dropped instead of failing the whole template, so a
        // holder is always returned, holding an empty string when no entry resolves.
        val combinedValue = psiElement.entries
                .mapNotNull { entry -> PsiValueProvider.resolvedValueWithHolder(entry)?.value }
                .joinToString("")

        return PsiValueHolder(psiElement, combinedValue)
    }
}
