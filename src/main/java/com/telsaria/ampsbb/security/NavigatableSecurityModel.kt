/*
 * Lets a security model expose its source PSI element, which may be null.
 */
package com.telsaria.ampsbb.security

import com.intellij.psi.PsiElement

interface NavigatableSecurityModel {
    val psiElement: PsiElement?
}
