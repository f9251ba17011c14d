/*
 * Injects this class's language into string literals and concatenations, unless
 * HProjectUtils.hasUltimateSubscription() is true. getLanguagesToInject turns the PSI context into
 * a UAST host or polyadic expression and lets subclasses reject the place. It then gathers every
 * operand's injection host with its content range and registers all of them in one injection.
 * elementsToInjectIn limits the PSI types the platform passes in to those that can map to these
 * UAST types.
 */
package com.telsaria.ampjpb.langinjection

import com.telsaria.ampintellij.util.safeDoneInjecting
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.lang.Language
import com.intellij.lang.injection.MultiHostInjector
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.impl.source.tree.injected.changesHandler.getContentRange
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UPolyadicExpression
import org.jetbrains.uast.UastFacade
import org.jetbrains.uast.UastLiteralUtils
import org.jetbrains.uast.expressions.UInjectionHost
import org.jetbrains.uast.expressions.UStringConcatenationsFacade
import org.jetbrains.uast.toUElementOfExpectedTypes

abstract class AbstractAnnotationLanguageInjector : MultiHostInjector {

    /**
     * Subclass hook that decides from the UAST element alone whether this place gets the
     * injection.
     */
    abstract protected fun isValidPlace(uElement: UElement): Boolean

    /**
     * The single language registered for every place found in one call.
     */
    abstract protected val language: Language

    override fun getLanguagesToInject(registrar: MultiHostRegistrar, context: PsiElement) {
        if(HProjectUtils.hasUltimateSubscription()) return

        val uElement = context.toUElementOfExpectedTypes(UInjectionHost::class.java, UPolyadicExpression::class.java) ?: return

        if(!isValidPlace(uElement)) return

        // Goes on only when context is the element's own source PSI, so a UAST element reached
        // from some other PSI node is not handled there.
        if(uElement.sourcePsi != context) return

        // operands of a concatenation are handled together with the whole concatenation
        if(UastLiteralUtils.isConcatenation(uElement.uastParent)) {
            return
        }

        // A lone host and a polyadic expression build the facade with different flag values; if
        // either returns null, nothing is injected.
        val concatenationsFacade : UStringConcatenationsFacade = if(uElement is UInjectionHost) {
            UStringConcatenationsFacade.createFromUExpression(uElement, false) ?: return
        } else {
            UStringConcatenationsFacade.createFromUExpression(uElement, true) ?: return
        }

        val hostWithRanges = mutableListOf<Pair<PsiLanguageInjectionHost, TextRange>>()

        // An operand counts when it is itself a host or its UAST parent is one; all other operands
        // are dropped.
        concatenationsFacade.uastOperands.mapNotNull { e ->
            (e as? UInjectionHost) ?: ((e.uastParent as? UInjectionHost))
        }.map {
            // Shifting left by the host's text offset makes the range relative to the host. For a
            // host at offset 100 with content 101..110, the result is 1..10.
            it.psiLanguageInjectionHost
        }.map { injectionHost ->
            injectionHost to injectionHost.getContentRange().shiftLeft(injectionHost.textOffset)
        }.forEach {
            hostWithRanges.add(it)
        }

        // Only a non-empty list starts an injection. Every place goes into one
        // startInjecting/addPlace/done sequence with no prefix or suffix, so the pieces of a
        // concatenation form one injected fragment.
        if(hostWithRanges.isNotEmpty()) {
            registrar.startInjecting(language)
            hostWithRanges.forEach { (host, range) -> registrar.addPlace(null, null, host, range) }
            registrar.safeDoneInjecting()

        }
    }


    /**
     * PSI source types that can become UInjectionHost or UPolyadicExpression, which are the only
     * types getLanguagesToInject is called with.
     */
    override fun elementsToInjectIn(): List<Class<out PsiElement>> =
            UastFacade.getPossiblePsiSourceTypes(UInjectionHost::class.java, UPolyadicExpression::class.java).toList()
}
