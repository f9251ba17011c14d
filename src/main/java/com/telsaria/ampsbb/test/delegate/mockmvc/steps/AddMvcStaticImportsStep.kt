/*
 * Outside preview mode, adds wildcard static imports of the MockMvc request builders, result
 * matchers and result handlers to the target web test class. Each of the three library classes
 * comes from a delegated property over the project's library lookup, and a class that is absent is
 * skipped. Every path returns an empty preview list.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc.steps

import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.libraryClass
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegateStep.Preview
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestDelegateClass
import com.telsaria.ampsbb.test.delegate.mockmvc.asWebTestDelegateClass

class AddMvcStaticImportsStep(override val mutableContext: MutableDelegateContext) : DelegateStep {

    private val project = mutableContext.context.project

    /**
     * The lookup result may be null, and in that case its static import is simply not added.
     */
    private val mockMvcRequestBuildersPsiClass by project.libraryClass(
            "org.springframework.test.web.servlet.request.MockMvcRequestBuilders"
    )

    private val mockMvcRequestResultMatchersPsiClass by project.libraryClass(
            "org.springframework.test.web.servlet.result.MockMvcResultMatchers"
    )

    private val mockMvcRequestResultHandlersPsiClass by project.libraryClass(
            "org.springframework.test.web.servlet.result.MockMvcResultHandlers"
    )

    override fun delegate(): List<Preview> {
        // Preview runs must not edit the test class, so nothing is written and nothing is shown.
        if (mutableContext.isPreview) {
            return listOf()
        }
        // Targets that do not convert to a web test class fall through to the empty result below.
        mutableContext.context.target?.asWebTestDelegateClass()?.also {
            appStaticTestImports(it)
            return listOf()
        }

        return listOf()
    }

    private fun appStaticTestImports(webTestDelegateClass: WebTestDelegateClass) {
        // The test class must already exist when this step runs; otherwise it throws.
        val psiClass = webTestDelegateClass.psiClass ?: error("Target test class is not created")

        // With no helper for this class, all three imports are silently skipped.
        val templateHelper = TemplateHelper.getInstance(psiClass)
        mockMvcRequestBuildersPsiClass?.let {
            templateHelper?.importStaticStatement(psiClass, it, "*")
        }

        mockMvcRequestResultMatchersPsiClass?.let {
            templateHelper?.importStaticStatement(psiClass, it, "*")
        }

        mockMvcRequestResultHandlersPsiClass?.let {
            templateHelper?.importStaticStatement(psiClass, it, "*")
        }
    }
}
