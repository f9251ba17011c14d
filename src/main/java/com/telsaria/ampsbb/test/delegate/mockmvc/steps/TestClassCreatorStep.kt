/*
 * Creates or reuses the Spring test class for a web test target, then configures it, and does
 * nothing in preview. `SpringTestConfigurer` receives a callback that adds a Javadoc header and a
 * `setup` method to the class. `createClassIfNeed` runs before `configure`. When a class is
 * returned, the target's `classInfo` is pointed at it as an `ExistingClassInfo`.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc.steps

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.test.configurer.SpringTestConfigurer
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestDelegateClass
import com.telsaria.ampsbb.test.model.TestGenerationModel
import com.telsaria.ampsbb.test.service.TestTemplates
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.intellij.psi.PsiClass
import com.intellij.psi.util.getEndOffset

class TestClassCreatorStep(override val mutableContext: MutableDelegateContext): DelegateStep {
    override fun delegate(): List<DelegateStep.Preview> {
        if (mutableContext.isPreview) {
            return emptyList()
        }

        val targetElement = mutableContext.context.target?.element as? WebTestDelegateClass
                ?: return emptyList()

        // Without a test generation model there is nothing to create, so the step quietly returns.
        val testModel = targetElement.testGenerationModel ?: return emptyList()
        val testConfigurer = SpringTestConfigurer(testModel, HModule.of(mutableContext.context.module)) { javaPsiClass ->
            createTestClassComment(javaPsiClass, testModel)
            createSetupMethod(javaPsiClass)
        }
        val uClass = testConfigurer.createClassIfNeed()
        // A null result leaves the target's existing class info unchanged.
        uClass?.let { targetElement.classInfo = ExistingClassInfo(it.javaPsi) }
        testConfigurer.configure()

        return emptyList()
    }

    private fun createTestClassComment(testClass: PsiClass, testModel: TestGenerationModel) {
        // A missing test context, tested-class list or template helper each skips the comment
        // silently.
        val testContext = testModel.testContext ?: return
        val controllerClasses = testContext.testedClassesFqn ?: return

        val templateHelper = TemplateHelper.getInstance(testClass) ?: return
        templateHelper.addCommentToTop(testClass, """
                |/**
                |* Test class for the ${controllerClasses.joinToString { templateHelper.createLinkForComment(it) }}
                |*/
            """.trimMargin())
    }

    private fun createSetupMethod(javaPsiClass: PsiClass) {
        val templateHelper = TemplateHelper.getInstance(javaPsiClass) ?: return
        // Only the method name is checked, so any existing method named `setup` prevents a second
        // one, whatever its signature.
        if(javaPsiClass.methods.none {it.name == "setup"}) {
            val methodText = TestTemplates.getInstance(javaPsiClass)?.setupMethodTemplate()!!
            val method = templateHelper.createMethodFromText(methodText, javaPsiClass)
            // The method is inserted at the class end offset, and shortening the references turns
            // its fully qualified names into imports.
            templateHelper.addElementToClass(javaPsiClass, method, javaPsiClass.getEndOffset())?.let { templateHelper.shortenReferences(it) }
        }
    }
}
