/*
 * Adds the pieces a generated web test needs to call a running server: a `@SpringBootTest`
 * annotation, a random-port web environment, a static import of the JUnit Jupiter assertions, and
 * a `localServerPort` field annotated with `@LocalServerPort`. `delegate` resolves the target as a
 * web test class and hands its PSI class to `configureTestClass`, which does all the editing. In
 * preview mode `delegate` returns no previews and changes nothing.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc.steps

import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.psi.PsiElementPreview
import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.telsaria.ampsbb.service.annotation.getAnnotationElement
import com.telsaria.ampsbb.test.context.springboottest.WebEnvironment
import com.telsaria.ampsbb.test.delegate.mockmvc.asWebTestDelegateClass
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField

class RestTemplateStep(override val mutableContext: MutableDelegateContext): DelegateStep {
    override fun delegate(): List<DelegateStep.Preview> {
        // A null here means the target is not a web test class, so the step does nothing.
        val wtdc = mutableContext.context.target?.asWebTestDelegateClass()
        return if (wtdc != null) {
            if (mutableContext.isPreview) {
                emptyList()
            } else {
                // Outside preview the test class must already exist, so an earlier step is
                // expected to have created it.
                val psiClass = wtdc.psiClass ?: throw IllegalStateException("Target test class is not created")
                configureTestClass(psiClass, mutableContext.isPreview)
            }
        } else {
            return emptyList()
        }
    }

    private fun configureTestClass(testClass: PsiClass, isPreview: Boolean): List<DelegateStep.Preview> {
        val templateHelper = TemplateHelper.getInstance(testClass)
                ?: throw UnsupportedOperationException("Unsupported language")

        // An existing `localServerPort` field makes the step a no-op, so a rerun adds no duplicate
        // field, annotation or environment change.
        if (testClass.fields.any { it.name == "localServerPort" }) return emptyList()

        val language = SourceLanguage.from(testClass)

        val field = when (language) {
            SourceLanguage.JAVA -> templateHelper.createFieldFromText("private int localServerPort;", testClass)
            // Kotlin needs an initializer for the `var`; `0` is replaced at runtime when Spring
            // injects the port into the `@LocalServerPort` field.
            SourceLanguage.KOTLIN -> templateHelper.createFieldFromText("private var localServerPort: Int = 0", testClass)
            else -> throw UnsupportedOperationException("Unsupported language $language")
        }

        return if (isPreview) {
            listOf(PsiElementPreview(null, group = testClass.name, text = """|@${PsiHelper.fqn("org.springframework.boot.test.web.server.LocalServerPort", isPreview)}
                   |${"    "}${field.text}
                    """.trimMargin(), psiElement = field))
        } else {
            // The annotation is added only when absent, to avoid a duplicate `@SpringBootTest`.
            if (testClass.getAnnotationElement("org.springframework.boot.test.context.SpringBootTest") == null)
                testClass.addAnnotation("org.springframework.boot.test.context.SpringBootTest")

            // A random-port environment starts a real server, and `@LocalServerPort` reports which
            // port it chose.
            SpringTestContextManager.getInstance(testClass.project)
                    .setWebEnvironment(testClass, WebEnvironment.RANDOM_PORT)

            // The static import is added only when the Jupiter `Assertions` class is found in the
            // project's libraries.
            testClass.project.findLibraryClass("org.junit.jupiter.api.Assertions")
                    ?.let { TemplateHelper.getInstance(testClass)?.importStaticStatement(testClass,
                            it, "*") }
            // If the returned element is not a `PsiField`, the field stays unannotated.
            val createdField = templateHelper.addFieldToClass(testClass, field) as? PsiField
            createdField?.addAnnotation("org.springframework.boot.test.web.server.LocalServerPort")
            emptyList()
        }
    }
}
