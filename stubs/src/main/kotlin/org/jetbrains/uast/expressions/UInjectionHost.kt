// Stand-in for UAST's UInjectionHost and UStringConcatenationsFacade: string literals that may host another
// language, and concatenations of them.
package org.jetbrains.uast.expressions

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.util.PartiallyKnownString
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UPolyadicExpression
import org.jetbrains.uast.UastBinaryOperator

interface UInjectionHost : UExpression {
    val psiLanguageInjectionHost: PsiLanguageInjectionHost
    val isString: Boolean
    fun evaluateToString(): String?
}

class UStringConcatenationsFacade private constructor(private val root: UExpression) {
    /** The operands of the concatenation, flattened (the expression itself when it is one string). */
    val uastOperands: Sequence<UExpression>
        get() = flatten(root).asSequence()

    private fun flatten(e: UExpression): List<UExpression> =
        if (e is UPolyadicExpression && e.operator == UastBinaryOperator.PLUS) e.operands.flatMap { flatten(it) } else listOf(e)

    /** Known text from the string literals, unknown parts for everything else. */
    fun asPartiallyKnownString(): PartiallyKnownString {
        val segments = uastOperands.map { operand ->
            val host = (operand as? UInjectionHost)?.psiLanguageInjectionHost
            val value = (operand as? UInjectionHost)?.evaluateToString()
            if (host != null && value != null) {
                val text = host.text
                val start = if (text.startsWith("\"\"\"")) text.indexOf('\n') + 1 else if (text.startsWith("\"")) 1 else 0
                PartiallyKnownString.Segment(value, host, TextRange(start, start + value.length))
            } else {
                PartiallyKnownString.Segment(null, operand.sourcePsi, null)
            }
        }.toList()
        return PartiallyKnownString(segments)
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun createFromUExpression(uElement: UExpression?, allowAnnotatedElements: Boolean = false): UStringConcatenationsFacade? {
            if (uElement == null) return null
            if (uElement is UInjectionHost || uElement is UPolyadicExpression && uElement.operator == UastBinaryOperator.PLUS) {
                return UStringConcatenationsFacade(uElement)
            }
            return null
        }
    }
}
