/*
 * Filter that accepts every PSI element. INSTANCE is the shared object behind
 * FiltrationSettings.NONE.
 */
package com.telsaria.ampsbb.structure.configuration

import com.intellij.psi.PsiElement

class WithoutFiltering : FiltrationSettings {

    override fun filter(psiElement: PsiElement) = true

    companion object {
        val INSTANCE = WithoutFiltering()
    }

}
