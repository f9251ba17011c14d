/*
 * Builds the Groovy-DSL BuildSystemModule for a Gradle script; the lookup in
 * GradleBuildSystemFactory.create selects it for matching files.
 */
package com.telsaria.ampsbb.dependency.gradle.model.resolve

import com.telsaria.ampsbb.dependency.gradle.model.groovy.GradleBuildSystemModuleGroovy
import com.telsaria.ampsbb.model.dependency.BuildSystemModule
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiFile
import org.jetbrains.plugins.groovy.lang.psi.GroovyFile

class GroovyGradleBuildSystemFactory : GradleBuildSystemFactory {

    override fun create(psiFile: PsiFile, module: Module): BuildSystemModule {
        // Fails with IllegalArgumentException for any PSI file that is not a Groovy file.
        require(psiFile is GroovyFile)
        return GradleBuildSystemModuleGroovy(psiFile, module)
    }
}
