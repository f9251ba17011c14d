/*
 * Injects SQL into string literals and string concatenations, leaving the choice of place to
 * subclasses through isValidPlaceToInject. For each accepted element, every operand is resolved to
 * its PSI injection host with a host-relative content range. All the pieces are then registered as
 * one injected SQL fragment.
 */
package com.telsaria.ampsbb.sql.lang.injection

import com.telsaria.ampsbb.sql.lang.AmpSQLLanguage
import com.intellij.lang.injection.MultiHostInjector
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.impl.source.tree.injected.changesHandler.getContentRange
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UPolyadicExpression
import org.jetbrains.uast.UastFacade
import org.jetbrains.uast.expressions.UInjectionHost
import org.jetbrains.uast.expressions.UStringConcatenationsFacade
import org.jetbrains.uast.toUElementOfExpectedTypes

abstract class SQLInjectorBase : MultiHostInjector {

    override fun getLanguagesToInject(registrar: MultiHostRegistrar, context: PsiElement) {
        if (!isValidPlaceToInject(context)) {
            return
        }

        // Elements that are neither an injection host nor a polyadic expression get no injection.
        val uastElement = context.toUElementOfExpectedTypes(
                UInjectionHost::class.java,
                UPolyadicExpression::class.java
        ) as? UExpression ?: return

        // A single literal is built with allowAnnotatedElements false, a concatenation with it
        // true.
        val injectionHostFacade = if (uastElement is UInjectionHost) {
            UStringConcatenationsFacade.createFromUExpression(uastElement, allowAnnotatedElements = false)
        } else {
            UStringConcatenationsFacade.createFromUExpression(uastElement, allowAnnotatedElements = true)
        } ?: return

        val textBlocksWithRanges = mutableListOf<Pair<PsiLanguageInjectionHost, TextRange>>()

        // Each operand is resolved to a host, itself or its parent, and then to a content range;
        // distinct drops repeats when several operands resolve to the same host.
        injectionHostFacade.uastOperands
                .mapNotNull { toInjectionHost(it) }
                .map { toPsiLanguageInjectionHost(it) }
                .map { toHostWithRange(it) }
                .distinct()
                .forEach(textBlocksWithRanges::add)

        // All places share one startInjecting call, so concatenated literals parse as one SQL
        // text; with no places nothing is registered.
        if (textBlocksWithRanges.isNotEmpty()) {
            registrar.startInjecting(AmpSQLLanguage.INSTANCE)
            for ((host, range) in textBlocksWithRanges) {
                registrar.addPlace(null, null, host, range)
            }
            registrar.doneInjecting()
        }
    }

    override fun elementsToInjectIn(): List<Class<out PsiElement>> {
        // Lists the PSI classes that can back these two UAST kinds in the supported languages.
        return UastFacade.getPossiblePsiSourceTypes(
                UInjectionHost::class.java,
                UPolyadicExpression::class.java
        ).toList()
    }

    protected abstract fun isValidPlaceToInject(psiElement: PsiElement): Boolean

    private fun toInjectionHost(operand: UExpression): UInjectionHost? {
        return operand as? UInjectionHost ?: operand.uastParent as? UInjectionHost
    }

    private fun toPsiLanguageInjectionHost(operand: UInjectionHost): PsiLanguageInjectionHost {
        return operand.psiLanguageInjectionHost
    }

    private fun toHostWithRange(host: PsiLanguageInjectionHost): Pair<PsiLanguageInjectionHost, TextRange> {
        // getContentRange gives file offsets, and shifting by the host's offset makes them
        // host-relative: a literal "select 1" at offset 100 has content 101..109, which becomes
        // 1..9, skipping the quotes.
        return host to host.getContentRange().shiftLeft(host.textOffset)
    }
}
