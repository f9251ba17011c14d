/*
 * Walks from the context element up through its parents while each ends at the same offset, and
 * keeps those whose UAST form is an expression made from that very element and accepted by the
 * condition. hasExpression only asks whether that walk finds anything, so both calls see the same
 * candidates, ordered innermost to outermost.
 */
package com.telsaria.ampjpb.util.postfix

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelector
import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.toUElement

/**
 * Selects the expressions a postfix template applies to through UAST, so one template serves Java and
 * Kotlin: the context element and its parents that end where it ends (innermost first) whose UAST form
 * is an expression the condition accepts.
 */
class UastPostfixExpressionSelector(private val condition: (UElement) -> Boolean) : PostfixTemplateExpressionSelector {

    override fun hasExpression(context: PsiElement, copyDocument: Document, newOffset: Int): Boolean =
        getExpressions(context, copyDocument, newOffset).isNotEmpty()

    override fun getExpressions(context: PsiElement, document: Document, offset: Int): List<PsiElement> {
        // Only elements ending at this offset qualify. For "x + y", the leaf "y" and the binary
        // expression both end here, while a parent that also covers a following ";" ends later and
        // stops the walk.
        val end = context.textRange.endOffset
        return generateSequence(context) { it.parent }
            .takeWhile { it !is PsiFile && it.textRange.endOffset == end }
            .filter { element ->
                val uElement = element.toUElement()
                // Several PSI levels may stand for one expression; only the one it is made from counts.
                uElement is UExpression && uElement.sourcePsi == element && condition(uElement)
            }
            .toList()
    }
}
