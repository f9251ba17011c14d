/*
 * Declares a factory that turns a Gradle build script's PSI file into a BuildSystemModule for a
 * module, with one implementation per script language.
 */
package com.telsaria.ampsbb.dependency.gradle.model.resolve

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampintellij.multilanguage.LanguageServiceManager
import com.telsaria.ampsbb.model.dependency.BuildSystemModule
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiFile

interface GradleBuildSystemFactory : HLanguageService {

    fun create(psiFile: PsiFile, module: Module): BuildSystemModule

    companion object {
        /**
         * Asks LanguageServiceManager for the GradleBuildSystemFactory matching psiFile and
         * delegates to it; if no implementation is returned, the result is null instead of an
         * error.
         */
        fun create(psiFile: PsiFile, module: Module): BuildSystemModule? {
            return LanguageServiceManager.getService(psiFile, GradleBuildSystemFactory::class.java)
                ?.create(psiFile, module)
        }
    }
}
