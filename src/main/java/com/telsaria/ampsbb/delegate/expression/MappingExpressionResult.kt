/*
 * Sealed mapping result holding a result type, a lambda that renders text, and a mutable
 * nullability flag that starts false.
 */
package com.telsaria.ampsbb.delegate.expression

import com.intellij.psi.PsiType

sealed class MappingExpressionResult {
    abstract val resultType: PsiType
    abstract val expression: (String, Boolean) -> String
    var isNullable: Boolean = false
}
