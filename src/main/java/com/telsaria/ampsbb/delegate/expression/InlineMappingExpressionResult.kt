/*
 * Mapping result with a fixed result type, whose default expression returns its input and ignores
 * the flag.
 */
package com.telsaria.ampsbb.delegate.expression

import com.intellij.psi.PsiType

open class InlineMappingExpressionResult(
        override val resultType: PsiType,
        override val expression: (String, Boolean) -> String = { e, _ -> e }
) : MappingExpressionResult()
