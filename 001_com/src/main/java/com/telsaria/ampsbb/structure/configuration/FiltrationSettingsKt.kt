package com.telsaria.ampsbb.structure.configuration

import com.intellij.psi.PsiElement

/**
 * Lets a filter be applied with call syntax, as filter(element).
 */
fun FiltrationSettings.invoke(psiElement: PsiElement) = filter(psiElement)
