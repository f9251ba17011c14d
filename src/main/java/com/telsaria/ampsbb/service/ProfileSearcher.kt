/*
 * Declares a check for PSI elements and a lookup of their profile string.
 */
package com.telsaria.ampsbb.service

import com.intellij.psi.PsiElement

interface ProfileSearcher {

    fun isAcceptable(element: PsiElement): Boolean

    fun getProfile(psiElement: PsiElement): String?

}
