/*
 * Prepares a generated web test class to use MockMvc, adding either a controller-scoped
 * @WebMvcTest or @AutoConfigureMockMvc, depending on whether a full Spring Boot test context is in
 * use. When any selected method asks for security, it also imports the module's security
 * configurations into the test class. Each annotation name is chosen from Boot 4 or older packages
 * through SpringUtil.isBoot4. Edits happen only outside preview mode, and every path returns an
 * empty preview list.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc.steps

import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.telsaria.ampsbb.service.annotation.appendArrayValue
import com.telsaria.ampsbb.service.annotation.getAnnotationElement
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.service.security.isSecurityConfiguration
import com.telsaria.ampsbb.test.context.springboottest.SpringBootTestContextModel
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestControllerDelegateClass
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestDelegateClass
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestDelegationMethodModel
import com.telsaria.ampsbb.test.delegate.mockmvc.asWebTestDelegateClass
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.telsaria.ampsbb.test.service.TestConfigurationManager
import com.telsaria.ampsbb.test.service.TestTemplates
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiClass

class ConfigureUnsecuredMockMvcStep(override val mutableContext: MutableDelegateContext) : DelegateStep {
    private val project = mutableContext.context.project

    override fun delegate(): List<DelegateStep.Preview> {

        // Preview runs leave the PSI untouched and report nothing, so all edits below happen only
        // on a real run.
        if (mutableContext.isPreview) {
            return emptyList()
        }

        val context = mutableContext.context
        // A target that is not a web test delegate class ends the step without any change.
        val webTestDelegateClass = context.target?.asWebTestDelegateClass() ?: return emptyList()

        val currentSource = context.source
        val testContext = webTestDelegateClass.testGenerationModel?.testContext

        // if add by source is WebTestControllerDelegateClass we add @WebMvcTest with controller classes annotation
        if (testContext !is SpringBootTestContextModel &&
            (webTestDelegateClass.psiClass == null || webTestDelegateClass.psiClass!!.getAnnotationElement(SPRING_BOOT_TEST) == null)) {
            // For example, a plain test context on a class without @SpringBootTest gets the
            // @WebMvcTest slice, while a SpringBootTestContextModel or an existing @SpringBootTest
            // leads to @AutoConfigureMockMvc instead.
            addMvcTestAnnotation(webTestDelegateClass, currentSource?.element)
        } else {
            addMockMvcAnnotation(webTestDelegateClass, currentSource?.element)
        }

        // if security methods are be generated then add all imports of project security configurations
        if (hasSecuredMethods(mutableContext)) {
            importSecurityConfigurations(webTestDelegateClass, mutableContext.context.module)
        }
        return emptyList()
    }

    private fun importSecurityConfigurations(
        delegateClass: WebTestDelegateClass,
        module: Module
    ) {
        val testClass = delegateClass.psiClass ?: return

        // nothing if we in context test class because we annotated @SpringBootTest but not @WebMvcTest
        if (testClass.getAnnotationElement(SPRING_BOOT_TEST) != null) {
            return
        }

        val testConfigurationManager = TestConfigurationManager.getInstance(project)
        // Only the module's production sources are searched, since tests are excluded by the false
        // flag, and each configuration that passes isSecurityConfiguration is imported into the
        // test class.
        BeanSearch.getInstance(project).queryConfigurations(module.getModuleScope(false))
            .filter { it.isSecurityConfiguration() }
            .forEach { testConfigurationManager.addImport(testClass, it) }
    }

    private fun hasSecuredMethods(mutableContext: MutableDelegateContext): Boolean {
        // Only WebTestDelegationMethodModel entries are counted, and an empty selection yields
        // false.
        return mutableContext.selectedMethods.filterIsInstance<WebTestDelegationMethodModel>().any { it.applySecurity }
    }

    private fun addMockMvcAnnotation(delegateClass: WebTestDelegateClass, sourceElement: DelegateElement?) {
        // The test class must already exist here, otherwise the step fails with an
        // IllegalStateException.
        val testClass = delegateClass.psiClass ?: error("Target test class is not created")
        val annotationName = if (SpringUtil.isBoot4(project)){
            "org.springframework.boot.webmvc.test.autoconfigure.AutoConfigureMockMvc"
        } else {
            "org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc"
        }

        // This check keeps a second run from adding a duplicate annotation.
        if (testClass.getAnnotationElement(annotationName) == null) {
            testClass.addAnnotation(annotationName)
        }
    }

    private fun addMvcTestAnnotation(delegateClass: WebTestDelegateClass, sourceElement: DelegateElement?) {
        val testClass = delegateClass.psiClass ?: error("Target test class is not created")
        // Unlike addMockMvcAnnotation, nothing is added when the source is not a controller
        // delegate class.
        val delegateController = sourceElement as? WebTestControllerDelegateClass ?: return
        // Pointers whose element no longer resolves are dropped from the list.
        val controllerClasses = delegateController.controllerPointers.mapNotNull { it.element as PsiClass? }
        val mvcTestAnnotationName = if (SpringUtil.isBoot4(project)){
            "org.springframework.boot.webmvc.test.autoconfigure.WebMvcTest"
        } else {
            "org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest"
        }
        val annotation = testClass.getAnnotationElement(mvcTestAnnotationName)

        if (annotation != null) {
            controllerClasses.forEach { controllerClass ->
                val existsClasses = SpringTestContextManager.getInstance(project).getControllerClasses(testClass)
                if (controllerClass !in existsClasses) {
                    // If no template is available for the class or no reference is built, that
                    // controller is left out.
                    TestTemplates.getInstance(testClass)?.classRef(controllerClass.qualifiedName!!)?.let {
                        annotation.appendArrayValue("value", it)
                    }
                }
            }
        } else {
            // No membership check is made here, because the annotation was only just added. If
            // addAnnotation returns null, no controllers are listed.
            testClass.addAnnotation(mvcTestAnnotationName)?.let { annotation ->
                controllerClasses.forEach { controllerClass ->
                    TestTemplates.getInstance(testClass)?.classRef(controllerClass.qualifiedName!!)
                        ?.let { annotation.appendArrayValue("value", it) }
                }
            }
        }
    }

    companion object{
        /**
         * Unlike the MockMvc annotation names, this one is not switched for Boot 4. It is used
         * both to choose the annotation and to skip security imports.
         */
        private const val SPRING_BOOT_TEST = "org.springframework.boot.test.context.SpringBootTest"
    }
}
