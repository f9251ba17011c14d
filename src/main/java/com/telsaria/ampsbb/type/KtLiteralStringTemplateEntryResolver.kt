/*
 * Resolves a literal part of a Kotlin string template to its text, so in "id-$x" the literal entry
 * yields id- without quotes.
 */
package com.telsaria.ampsbb.type

import org.jetbrains.kotlin.psi.KtLiteralStringTemplateEntry

class KtLiteralStringTemplateEntryResolver : PsiElementValueResolver<KtLiteralStringTemplateEntry> {
    override fun psiElementType(): Class<KtLiteralStringTemplateEntry> {
        return KtLiteralStringTemplateEntry::class.java
    }

    override fun resolve(psiElement: KtLiteralStringTemplateEntry): PsiValueHolder? {
        return PsiValueHolder(psiElement, psiElement.text)
    }
}
