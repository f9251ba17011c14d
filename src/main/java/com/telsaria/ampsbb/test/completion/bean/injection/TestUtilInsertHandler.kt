/*
 * After the base handler has injected a chosen bean into a test class, adds whatever test setup
 * that bean needs. requiredAutoConfiguration maps a few test utility types to the
 * auto-configuration annotation that provides them. injectBean then asks AutoConfigurationManager
 * to add that annotation, unless the class already has it. Any other bean, in a class without one
 * of the listed Spring Boot test annotations, is registered as an import through
 * TestConfigurationManager.
 */
package com.telsaria.ampsbb.test.completion.bean.injection

import com.telsaria.ampjpb.util.isAnnotatedByInheritanceCached
import com.telsaria.ampjpb.util.SpringAnnotationUtil
import com.telsaria.ampsbb.bean.injection.BeanInjectionCandidate
import com.telsaria.ampsbb.completion.bean.injection.BeanInjectionInsertHandler
import com.telsaria.ampsbb.test.service.AutoConfigurationManager
import com.telsaria.ampsbb.test.service.TestConfigurationManager
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPsiElementPointer

class TestUtilInsertHandler(
        injectionTargetClassPointer: SmartPsiElementPointer<PsiClass>,
        beanInjectionCandidate: BeanInjectionCandidate
) : BeanInjectionInsertHandler(injectionTargetClassPointer, beanInjectionCandidate) {

    override fun injectBean(injectionTargetClass: PsiClass, context: InsertionContext, beanToInject: PsiClass) {
        // The base injection runs first, so the steps below only change the class's configuration
        // and never the injection itself.
        super.injectBean(injectionTargetClass, context, beanToInject)
        val project = injectionTargetClass.project

        val requiredAutoConfiguration = requiredAutoConfiguration(project)
        if (requiredAutoConfiguration != null) {
            // This check also looks at inherited annotations, so a superclass that already has the
            // annotation stops it from being added again.
            if (!injectionTargetClass.isAnnotatedByInheritanceCached(requiredAutoConfiguration)) {
                injectionTargetClass.project.service<AutoConfigurationManager>()
                        .addAutoConfiguration(injectionTargetClass, requiredAutoConfiguration)
            }
        }

        // Only beans with no mapped auto-configuration reach this branch. For example, MockMvc
        // never gets an import here, while a plain bean in a class without SpringBootTest,
        // DataJpaTest or either WebMvcTest gets one.
        if (requiredAutoConfiguration == null && with(SpringAnnotationUtil) { injectionTargetClass.hasNoneAnnotations(
                "org.springframework.boot.test.context.SpringBootTest",
                "org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest",
                "org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest",
                "org.springframework.boot.webmvc.test.autoconfigure.WebMvcTest"
        ) }) {
            TestConfigurationManager.getInstance(injectionTargetClass.project)
                    .addImport(injectionTargetClass, beanToInject)
        }
    }

    /**
     * The result depends on the candidate's qualified name, and a null psiClass or an unlisted
     * name gives null. For example, MockMvc gives the webmvc package's AutoConfigureMockMvc when
     * SpringUtil.isBoot4 is true, and the older package's otherwise.
     */
    private fun requiredAutoConfiguration(project: Project) = when (beanInjectionCandidate.psiClass?.qualifiedName) {
        "org.springframework.boot.test.autoconfigure.orm.jpa.TestEntityManager" -> "org.springframework.boot.test.autoconfigure.orm.jpa.AutoConfigureTestEntityManager"

        "org.springframework.test.web.servlet.MockMvc" -> {
            when {
                SpringUtil.isBoot4(project) -> "org.springframework.boot.webmvc.test.autoconfigure.AutoConfigureMockMvc"
                else -> "org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc"
            }
        }
        "org.springframework.test.web.reactive.server.WebTestClient" -> "org.springframework.boot.test.autoconfigure.web.reactive.AutoConfigureWebTestClient"
        else -> null
    }
}
