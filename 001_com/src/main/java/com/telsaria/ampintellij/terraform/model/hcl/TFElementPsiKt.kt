@file:JvmName("TFElementPsiKt")

package com.telsaria.ampintellij.terraform.model.hcl

import com.intellij.psi.PsiElement

inline fun <reified T : PsiElement> TFHclElement.psiElementOf(): T? {
    // Null for elements not backed by PSI, or when the PSI is not of type T.
    return (this as? TFElementPsi<*>)?.psi as? T
}

fun TFHclElement.psiElement(): PsiElement? {
    return (this as? TFElementPsi<*>)?.psi
}
