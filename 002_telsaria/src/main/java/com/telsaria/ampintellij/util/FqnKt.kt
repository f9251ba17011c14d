@file:JvmName("FqnKt")

package com.telsaria.ampintellij.util

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.uast.getContainingUClass
import org.jetbrains.uast.toUElement

/**
 * Tries the enclosing UAST class, then the element itself as a class, then the nearest PSI parent
 * class; null input gives null.
 */
internal fun getContainingClass(element: PsiElement?): PsiClass? {
    return if (element == null)
        null
    else if (element is PsiClass)
        element
    else element.toUElement()
        ?.getContainingUClass()?.javaPsi
        ?: element.toUElement()?.javaPsi as? PsiClass
        ?: PsiTreeUtil.getParentOfType(element, PsiClass::class.java)
}
