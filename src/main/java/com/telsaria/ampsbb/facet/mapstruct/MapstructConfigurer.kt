/*
 * Declares the per-language service that adds MapStruct to a build module; getInstance resolves it
 * through LanguageServiceManager for a build configuration file and may return null.
 */
package com.telsaria.ampsbb.facet.mapstruct

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampintellij.multilanguage.LanguageServiceManager
import com.telsaria.ampsbb.model.dependency.MutableBuildSystemModule
import com.intellij.psi.PsiFile

interface MapstructConfigurer : HLanguageService {

    fun run(buildSystem: MutableBuildSystemModule)

    companion object {
        fun getInstance(buildSystemConfig: PsiFile): MapstructConfigurer? {
            return LanguageServiceManager.getService(buildSystemConfig, MapstructConfigurer::class.java)
        }
    }
}
