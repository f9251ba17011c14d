/*
 * String helpers shared by the Kotlin generators.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

import com.telsaria.ampsbb.intention.exposemethod.PsiFileTypeUtil
import com.intellij.psi.PsiType

/**
 * Appends .toByteArray() unless PsiFileTypeUtil already sees a byte array.
 */
internal fun toByteArray(fromFqn: PsiType, expression: String): String {
    return if (PsiFileTypeUtil.isByteArray(fromFqn)) expression else expression + ".toByteArray()"
}

internal fun varVal(isMutable: Boolean): String {
    return if (isMutable) "var" else "val"
}
