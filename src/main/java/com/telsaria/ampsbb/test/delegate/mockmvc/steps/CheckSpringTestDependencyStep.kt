/*
 * Checks whether the module still lacks the Spring Security test dependency for one method model.
 * When security is requested and the build system has not resolved that dependency, it returns a
 * warning that names the library as groupId:artifactId. Otherwise it returns nothing. There is no
 * preview check, so the warning is produced in preview runs as well.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc.steps

import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegateStep.Preview
import com.telsaria.ampsbb.delegate.model.ValidationResultPreview
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.test.TestCandidateDependencies
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestDelegateModel
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestDelegationMethodModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.intellij.openapi.ui.ValidationInfo

class CheckSpringTestDependencyStep(
        override val mutableContext: MutableDelegateContext,
        private val methodModel: DelegationMethodModel
) : DelegateStep {

    override fun delegate(): List<Preview> {
        // Without a security request, the missing dependency does not matter.
        if(!hasConfiguredSecurity(mutableContext)) {
            return listOf()
        }

        val module = mutableContext.context.module
        // A module with no build system module gets no warning.
        val buildSystemModule = BuildSystemModuleProvider.getBuildSystemModule(module) ?: return emptyList()

        // The result is a warning rather than an error, so it informs the user without blocking
        // generation.
        if (!buildSystemModule.hasResolvedDependency(TestCandidateDependencies.springTestSecurity)) {
            return listOf(
                    ValidationResultPreview(
                            methodModel = methodModel,
                            validationInfo = listOf(
                                    ValidationInfo(
                                            TestGenerationBundle.message("spring.test.newLibrariesMessage",
                                                    "${TestCandidateDependencies.springTestSecurity.groupId}:${TestCandidateDependencies.springTestSecurity.artifactId}"
                                            )
                                    ).asWarning()
                            )
                    )
            )
        } else {
            return listOf()
        }

    }

    /**
     * Only this step's own method model is checked, not every method model. A method model that is
     * not a web test model returns false even when the class model asks for security. A web method
     * model with applySecurity false still returns true if the first web class model has it set.
     */
    private fun hasConfiguredSecurity(mutableContext: MutableDelegateContext): Boolean {
        if (methodModel !is WebTestDelegationMethodModel)
            return false

        if (methodModel.applySecurity) {
            return true
        }

        mutableContext.context.target?.models?.filterIsInstance<WebTestDelegateModel>()?.firstOrNull()?.let {
            if (it.applySecurity) return true
        }
        return false
    }
}
