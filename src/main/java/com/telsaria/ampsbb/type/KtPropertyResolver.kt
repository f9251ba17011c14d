/*
 * Resolves a Kotlin property's value from its initializer through PsiValueProvider, and falls back
 * to a value annotation on the property's light Java element.
 */
package com.telsaria.ampsbb.type

import com.telsaria.ampjpb.util.toLightElement
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.util.elementType
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.stubs.elements.KtStubElementTypes

class KtPropertyResolver : PsiElementValueResolver<KtProperty> {
    override fun psiElementType(): Class<KtProperty> {
        return KtProperty::class.java
    }

    override fun resolve(psiElement: KtProperty): PsiValueHolder? {
        // A literal null initializer is skipped, so a property initialized to null still reaches
        // the annotation fallback.
        psiElement.initializer
                ?.let { if (it.elementType == KtStubElementTypes.NULL) null else it }
                ?.let { PsiValueProvider.resolvedValueWithHolder(it) }
                ?.let { return it }

        return (psiElement.toLightElement() as? PsiModifierListOwner)?.resolveValueAnnotatedValue()
    }
}
