/*
 * Adds Spring Security test support to a web test class outside preview mode. If neither the class
 * model nor any method model asks for security, it only adds the static import of the security
 * request post processors, if that class is found. Otherwise it adds the security test dependency
 * to the module's build system. The block registered after the refresh then adds the import,
 * shortens references and optimizes imports inside one write command. Every path returns an empty
 * preview list.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc.steps

import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegateStep.Preview
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.test.TestCandidateDependencies
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestDelegateClass
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestDelegateModel
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestDelegationMethodModel
import com.telsaria.ampsbb.welcome.configure.SpringDependenciesConfigurer
import com.telsaria.ampsbb.welcome.ui.BuildDependency
import com.intellij.codeInsight.actions.OptimizeImportsProcessor
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiDocumentManager

class AddSpringTestDependencyStep(
    override val mutableContext: MutableDelegateContext,
) : DelegateStep {

    override fun delegate(): List<Preview> {
        // This check comes before the preview check, so non web-test targets return early in every
        // mode.
        val targetClass = mutableContext.context.target?.element as? WebTestDelegateClass ?: return listOf()

        if (mutableContext.isPreview) {
            return listOf()
        }

        // The import is still attempted without security; if the library class is not found,
        // nothing is added.
        if (!hasConfiguredSecurity(mutableContext)) {
            appStaticTestImports(targetClass)

            return emptyList()
        }

        val module = mutableContext.context.module
        // A module with no build system module gets no dependency change.
        val buildSystemModule = BuildSystemModuleProvider.getBuildSystemModule(module) ?: return emptyList()

        val project = mutableContext.context.project

        // The block passed to afterRefreshAction is paired with the dependency's Maven
        // coordinates, so the import is added only after the build system refresh.
        SpringDependenciesConfigurer(
                project = project,
                dependencies = listOf(
                        BuildDependency(buildSystemModule, TestCandidateDependencies.springTestSecurity),
                )
        ).afterRefreshAction(listOf(TestCandidateDependencies.springTestSecurity.toMavenCoordinates())) {
            // The order matters: imports are added first, then the document is unblocked so the
            // PSI edits reach it, then references are shortened and unused imports removed.
            val runnable = Runnable {
                appStaticTestImports(targetClass)

                val psiClass = targetClass.psiClass ?: error("Target test class is not created")

                PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(
                        psiClass.containingFile.viewProvider.document
                )

                TemplateHelper.getInstance(psiClass)?.shortenReferences(psiClass)

                OptimizeImportsProcessor(project, psiClass.containingFile).run()
            }

            // The containing file is read inside a read action and passed as the file this command
            // changes.
            WriteCommandAction.runWriteCommandAction(project, "Add Security Imports", null, runnable,
                runReadAction { targetClass.psiClass?.containingFile })
        }.configure()

        return emptyList()

    }

    private fun appStaticTestImports(webTestDelegateClass: WebTestDelegateClass) {
        val psiClass = webTestDelegateClass.psiClass ?: error("Target test class is not created")

        val templateHelper = TemplateHelper.getInstance(psiClass)

        val project = mutableContext.context.project

        val securityMockMvcRequestPostProcessors = project.findLibraryClass(
                "org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors"
        )

        securityMockMvcRequestPostProcessors?.let {
            templateHelper?.importStaticStatement(psiClass, it, "*")
        }
    }

    /**
     * The class-level model is checked first, then the method models. Example: a class model with
     * applySecurity false and one method model with true gives true.
     */
    private fun hasConfiguredSecurity(mutableContext: MutableDelegateContext): Boolean {
        (mutableContext.context.target?.models)
            ?.filterIsInstance<WebTestDelegateModel>()?.firstOrNull()?.let {
                if (it.applySecurity) return true
            }

        mutableContext.methodModels.keys
            .filterIsInstance<WebTestDelegationMethodModel>()
            .firstOrNull { it.applySecurity } ?: return false
        return true
    }
}
