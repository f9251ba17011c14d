/*
 * Pairs a value with the PSI element it came from, keeping a smart pointer and reading the element
 * from it once at construction.
 */
package com.telsaria.ampsbb.type

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer

open class PsiValueHolder(psiElement: PsiElement?, val value: Any?) {
    private val elementPointer: SmartPsiElementPointer<PsiElement>? = psiElement?.createSmartPointer()
    val psiElement: PsiElement? = elementPointer?.element
}
