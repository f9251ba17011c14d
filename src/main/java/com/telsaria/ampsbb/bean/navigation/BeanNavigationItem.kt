/*
 * Pairs a displayed PSI element with the element to jump to, which defaults to the same element;
 * navigate opens the target with focus and returns false when no descriptor exists or it cannot
 * navigate.
 */
package com.telsaria.ampsbb.bean.navigation

import com.intellij.ide.util.EditSourceUtil
import com.intellij.psi.PsiElement

class BeanNavigationItem(
    val psiElement: PsiElement,
    private val navigationElement: PsiElement
) {
    constructor(psiElement: PsiElement) : this(psiElement, psiElement)

    fun navigate(): Boolean {
        return EditSourceUtil.getDescriptor(navigationElement)
            ?.takeIf { it.canNavigate() }
            ?.let { descr ->
                descr.navigate(true)
                true
            } ?: false
    }
}
