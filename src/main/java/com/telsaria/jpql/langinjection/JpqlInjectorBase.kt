/*
 * Converts the PSI context to UAST and, when the subclass's isValidPlace accepts that element,
 * returns a SimpleInjection of JpqlLanguage with an empty prefix and suffix, so nothing is added
 * around the literal's text. An element with no UAST counterpart gets no injection.
 */
package com.telsaria.jpql.langinjection

import com.telsaria.jpql.ql.JpqlLanguage
import com.intellij.lang.injection.general.Injection
import com.intellij.lang.injection.general.LanguageInjectionContributor
import com.intellij.lang.injection.general.SimpleInjection
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UElement
import org.jetbrains.uast.toUElement

/**
 * Injects JPQL into the whole of each string literal that a subclass accepts as a query place.
 */
abstract class JpqlInjectorBase : LanguageInjectionContributor {

    abstract fun isValidPlace(uElement: UElement): Boolean

    override fun getInjection(context: PsiElement): Injection? {
        val uElement = context.toUElement() ?: return null
        return if (isValidPlace(uElement)) SimpleInjection(JpqlLanguage, "", "", null) else null
    }
}
