/*
 * Builds the text of one generated test method that exercises an endpoint through a REST template
 * field. `buildMethodText` chooses a security model, renders one test case for each HTTP method of
 * the endpoint, and joins those cases into the body of the method template. The method name and
 * annotations come from the mutable method model. The REST template field name comes from the
 * step's autowire model. All rendering is delegated to `TestTemplates`.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc.steps

import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.annotations
import com.telsaria.ampsbb.delegate.MutableDelegationMethodModel
import com.telsaria.ampsbb.delegate.model.DelegateMethodStepModel
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestDelegateMethod
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestDelegateModel
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestDelegationMethodModel
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestParameterModel
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestSecurityModel
import com.telsaria.ampsbb.test.service.TestTemplates
import com.intellij.psi.PsiTypes

class RestTemplateTestMethodStep(mutableContext: MutableDelegateContext,
                                 context: DelegationContext,
                                 methodModel: WebTestDelegationMethodModel,
                                 delegateModel: DelegateMethodStepModel)
    : WebTestMethodGenerationStep(mutableContext, context, methodModel, delegateModel) {

    override fun buildMethodText(mutableMethodModel: MutableDelegationMethodModel,
                                 delegateModel: DelegateMethodStepModel,
                                 testTemplates: TestTemplates,
                                 preview: Boolean): String {
        // A null security model means the cases are rendered without security settings.
        val securityModel = securityModel(context)
        val testCases = restTemplateTestCases(testTemplates,
                delegateModel.autowireModel.fieldName,
                securityModel,
                preview)
        return testTemplates.testMethodTemplate(
                mutableMethodModel.methodName,
                testCases.joinToString("\n"),
                mutableMethodModel.annotations(),
                preview)
    }

    /**
     * Precedence order: the method's own security setting comes first, then the first
     * `WebTestDelegateModel` on the target, then none.
     */
    private fun securityModel(context: DelegationContext): WebTestSecurityModel? {
        if (methodModel.applySecurity) {
            return methodModel.securityModel
        }

        val target = context.target?.models?.filterIsInstance<WebTestDelegateModel>()?.firstOrNull()
        // The `== true` test treats a missing target the same as security being turned off.
        if (target?.applySecurity == true) {
            return target.securityModel
        }
        return null
    }

    private fun restTemplateTestCases(testTemplates: TestTemplates, restTemplateField: String,
                                      securityModel: WebTestSecurityModel?, isPreview: Boolean): List<String> {
        // A method that is not a `WebTestDelegateMethod` produces no cases, which leaves the
        // generated method body empty.
        val restActionModel = methodModel.method as? WebTestDelegateMethod ?: return emptyList()
        val requestInfo = restActionModel.endpointInfo
        return requestInfo.method.map {
            testTemplates.restTemplateTestCase(
                    requestInfo,
                    methodModel.params.filterIsInstance<WebTestParameterModel>(),
                    securityModel,
                    methodModel.returnType.resultType?.type ?: PsiTypes.voidType(),
                    it, restTemplateField, isPreview)
        }
    }
}
