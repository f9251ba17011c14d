/*
 * Builds the Kotlin-DSL BuildSystemModule for a Gradle script, rejecting any PSI file that is not
 * a KtFile with IllegalArgumentException.
 */
package com.telsaria.ampsbb.dependency.gradle.model.resolve

import com.telsaria.ampsbb.dependency.gradle.model.kotlin.GradleBuildSystemModuleKt
import com.telsaria.ampsbb.model.dependency.BuildSystemModule
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiFile
import org.jetbrains.kotlin.psi.KtFile

class KtGradleBuildSystemFactory : GradleBuildSystemFactory {
    override fun create(psiFile: PsiFile, module: Module): BuildSystemModule {
        require(psiFile is KtFile)
        return GradleBuildSystemModuleKt(psiFile, module)
    }
}
