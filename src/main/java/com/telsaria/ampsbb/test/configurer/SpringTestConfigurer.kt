/*
 * Creates or completes a Spring test class from a TestGenerationModel. First it adds any missing
 * test dependencies to the module's build system. Then, inside a write action deferred through
 * doAfterBuildSystemRefresh, it finds or generates the test class. It applies the context
 * configurer and then each component configurer, shortens references, reformats, navigates to the
 * class and notifies the optional listener. After a class is generated, model.classInfo is
 * replaced with ExistingClassInfo.
 */
package com.telsaria.ampsbb.test.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.multilanguage.LanguageServiceManager
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.test.TestCandidateDependencies
import com.telsaria.ampsbb.test.component.TestComponentProvider
import com.telsaria.ampsbb.test.context.TestContextProvider
import com.telsaria.ampsbb.test.model.TestGenerationModel
import com.telsaria.ampsbb.test.service.TestClassGenerator
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.intellij.psi.PsiClass
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.util.PsiNavigateUtil
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElement

class SpringTestConfigurer(
        val model: TestGenerationModel,
        hModule: HModule,
        private val testCreatedListener: ((PsiClass) -> Unit)? = null
) : SpringModuleConfigurer(hModule) {

    private val codeStyleManager = CodeStyleManager.getInstance(project)

    override fun doConfigure() {

        // Without a build system, the dependency step is skipped, but the class work below still
        // runs.
        if (hasBuildSystem) {
            collectNewDependencies().forEach { buildSystem.addDependency(it) }
        }

        doAfterBuildSystemRefresh {

            write(project) {
                // The write block is abandoned, and no configurer runs, in any of these cases: the
                // ExistingClassInfo has a null psiClass, the psiClass does not convert to a
                // UClass, generation fails, or classInfo is neither kind.
                val testClass: UClass = when (val type = model.classInfo) {
                    is ExistingClassInfo -> type.psiClass?.toUElement(UClass::class.java)
                    is NewClassInfo -> {
                        createClassIfNeed()
                    }
                    else -> null
                } ?: return@write

                configureTestContext(testClass, model)
                configureTestComponents(testClass, model)

                // This runs after both configurers, so it covers every reference they inserted.
                val templateHelper = TemplateHelper.getInstance(testClass.javaPsi)
                if (templateHelper != null) {
                    templateHelper.shortenReferences(testClass.javaPsi)
                }

                // Read-only navigation elements, such as classes outside project sources, are
                // skipped rather than reformatted.
                val element = testClass.javaPsi.navigationElement.takeIf { it.isWritable }
                if (element != null)
                    codeStyleManager.reformat(element)

                PsiNavigateUtil.navigate(testClass.sourcePsi)
                testCreatedListener?.let { it(testClass.javaPsi) }
            }
        }
    }

    /**
     * Returns null unless classInfo is a NewClassInfo and a TestClassGenerator exists for its
     * language and returns a class.
     */
    fun createClassIfNeed(): UClass? {
        val model = (model.classInfo as? NewClassInfo) ?: return null
        return write(project) {
            val language = model.sourceLanguage.language
            // The `!!` throws if the source language resolves to null.
            val service = LanguageServiceManager.getInstance(project).getService(language!!, TestClassGenerator::class.java)
            if (service != null) {
                val testClass = service.generateTestClass(model)
                if (testClass != null) {
                    // The model now points at the generated class, so it is treated as existing
                    // from here on.
                    this.model.classInfo = ExistingClassInfo(testClass.javaPsi)
                    testClass
                } else null
            } else null
        }
    }

    fun configureTestComponents(testClass: UClass, model: TestGenerationModel) {
        model.components.forEach {
            // Providers are looked up by each component's runtime class. A component with no
            // provider or configurer is skipped silently.
            val configurer = TestComponentProvider.provider(project, it.javaClass)?.configurer()
            configurer?.configure(testClass, it, model)
        }
    }

    fun configureTestContext(testClass: UClass, model: TestGenerationModel) {
        val testContext = model.testContext
        if (testContext != null) {
            val configurer = TestContextProvider.provider(project, testContext.javaClass)?.configurer()
            configurer?.configure(testClass, testContext, model)
        }
    }

    /**
     * The spring test starter is always a candidate. Components add their own dependencies, and
     * the set keeps only one of equal entries. Anything the build system already resolves is then
     * dropped.
     */
    private fun collectNewDependencies(): List<CandidateDependency> {
        val dependencies = mutableSetOf(TestCandidateDependencies.springTestStarter)
        dependencies.addAll(model.components.flatMap { it.dependencies() })

        return dependencies.filter { !buildSystem.hasResolvedDependency(it) }
    }
}
