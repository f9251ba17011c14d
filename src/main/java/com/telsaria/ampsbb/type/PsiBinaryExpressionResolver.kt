/*
 * Resolves a Java binary expression: a string-typed one is evaluated by concatenating its resolved
 * operand values, and anything else is returned as its source text.
 */
package com.telsaria.ampsbb.type

import com.telsaria.ampjpb.model.Datatypes
import com.intellij.psi.PsiBinaryExpression

class PsiBinaryExpressionResolver : PsiElementValueResolver<PsiBinaryExpression> {
    override fun psiElementType(): Class<PsiBinaryExpression> {
        return PsiBinaryExpression::class.java
    }

    override fun resolve(psiElement: PsiBinaryExpression): PsiValueHolder? {
        val type = psiElement.type
        if (type != null) {
            // getInstanceWrapIfNull maps the canonical type text to a BasicDatatype, and only
            // String is handled, so an int sum such as 1 + 2 falls through and yields the text "1
            // + 2".
            when (Datatypes.BasicDatatype.getInstanceWrapIfNull(type.canonicalText)) {
                Datatypes.BasicDatatype.String -> {
                    // The right operand may be null, and operands with no resolved value are
                    // skipped instead of failing the concatenation.
                    val combinedValue = listOf(psiElement.lOperand, psiElement.rOperand)
                            .mapNotNull { operand -> operand?.let { PsiValueProvider.resolvedValueWithHolder(it) }?.value }
                            .joinToString("")
                    return PsiValueHolder(psiElement, combinedValue)
                }
            }
        }
        return PsiValueHolder(psiElement, psiElement.text)
    }
}
