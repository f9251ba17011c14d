/*
 * Predicate deciding which PSI elements are kept. NONE accepts everything, and invoke simply
 * forwards to filter.
 */
package com.telsaria.ampsbb.structure.configuration

import com.intellij.psi.PsiElement

interface FiltrationSettings {

    companion object {
        val NONE = WithoutFiltering.INSTANCE
    }

    fun filter(psiElement: PsiElement): Boolean

}

fun FiltrationSettings.invoke(psiElement: PsiElement) = filter(psiElement)
