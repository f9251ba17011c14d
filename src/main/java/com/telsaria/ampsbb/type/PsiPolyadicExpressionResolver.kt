/*
 * Resolves a Java polyadic expression such as a + b + c: a string-typed one concatenates the
 * resolved values of all its operands, and any other type falls back to its source text.
 */
package com.telsaria.ampsbb.type

import com.telsaria.ampjpb.model.Datatypes
import com.intellij.psi.PsiPolyadicExpression

class PsiPolyadicExpressionResolver : PsiElementValueResolver<PsiPolyadicExpression> {
    override fun psiElementType(): Class<PsiPolyadicExpression> {
        return PsiPolyadicExpression::class.java
    }

    override fun resolve(psiElement: PsiPolyadicExpression): PsiValueHolder? {
        val type = psiElement.type
        if (type != null) {
            when (Datatypes.BasicDatatype.getInstanceWrapIfNull(type.canonicalText)) {
                Datatypes.BasicDatatype.String -> {
                    // Operands without a resolved value are dropped, so the result is a partial
                    // string instead of null, while a non-string type such as int yields text like
                    // "1 + 2 + 3".
                    val combinedValue = psiElement.operands
                            .mapNotNull { operand -> PsiValueProvider.resolvedValueWithHolder(operand)?.value }
                            .joinToString("")
                    return PsiValueHolder(psiElement, combinedValue)
                }
            }
        }
        return PsiValueHolder(psiElement, psiElement.text)
    }
}
