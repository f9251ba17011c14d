/*
 * Accepts a PSI element exactly when isInProfiles reports it as belonging to the configured
 * profile list.
 */
package com.telsaria.ampsbb.structure.configuration

import com.telsaria.ampsbb.service.isInProfiles
import com.intellij.psi.PsiElement

open class FilterByProfiles(private val profiles: List<String>) : FiltrationSettings {

    override fun filter(psiElement: PsiElement) = psiElement.isInProfiles(profiles)

}
