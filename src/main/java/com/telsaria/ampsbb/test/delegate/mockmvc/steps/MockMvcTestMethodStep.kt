/*
 * Generates the source text of a MockMvc test method for one web endpoint, building one test case
 * per HTTP method the endpoint declares. Each case may start with local variable initializations,
 * then a perform call carrying the URL, path values, request parameters, security post-processors
 * and JSON body, then a status expectation and an optional print handler. buildMethodText joins
 * these cases and hands them to the template. In preview mode the fully qualified Spring class
 * prefixes are left out.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc.steps

import com.telsaria.ampintellij.util.replace
import com.telsaria.ampjpb.util.isCollection
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.MutableDelegationMethodModel
import com.telsaria.ampsbb.delegate.annotations
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.delegate.model.DelegateMethodStepModel
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.service.security.EndpointInfo
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestDelegateMethod
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestDelegationMethodModel
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestParameterModel
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestSecurityModel
import com.telsaria.ampsbb.test.delegate.mockmvc.pathParameters
import com.telsaria.ampsbb.test.delegate.mockmvc.requestBodyParameters
import com.telsaria.ampsbb.test.delegate.mockmvc.requestParameters
import com.telsaria.ampsbb.test.delegate.mockmvc.variableParams
import com.telsaria.ampsbb.test.service.TestTemplates
import com.telsaria.ampsbb.test.service.impl.java.JavaTestTemplates
import com.intellij.util.text.nullize
import java.util.Locale

class MockMvcTestMethodStep(
        mutableContext: MutableDelegateContext,
        context: DelegationContext,
        methodModel: WebTestDelegationMethodModel,
        delegateModel: DelegateMethodStepModel)
    : WebTestMethodGenerationStep(mutableContext, context, methodModel, delegateModel)
{
    private val controllerParser = ControllerParser.getInstance(project)

    override fun buildMethodText(mutableMethodModel: MutableDelegationMethodModel,
                                 delegateModel: DelegateMethodStepModel,
                                 testTemplates: TestTemplates,
                                 preview: Boolean): String
    {
        // The autowired field name becomes the receiver of each perform call, so the test calls
        // that field.
        val testCases = mockMvcTestCases(testTemplates, delegateModel.autowireModel.fieldName, preview)

        // Cases are joined with ";\n" and passed with the method name and annotations to the
        // language-specific template.
        return testTemplates.testMethodTemplate(
                mutableMethodModel.methodName,
                testCases.joinToString(";\n"),
                mutableMethodModel.annotations(),
                preview)
    }

    private fun mockMvcTestCases(testTemplates: TestTemplates, mvcMockField: String, isPreview: Boolean): List<String> {
        // Any other method type yields no cases, so the template gets an empty body.
        val method = methodModel.method as? WebTestDelegateMethod ?: return emptyList()
        val endpointInfo = method.endpointInfo
        val requestMethods = endpointInfo.method
        val methodParameters = methodModel.params.filterIsInstance<WebTestParameterModel>()
        val pathParams = methodParameters.pathParameters()
        val requestParams = methodParameters.requestParameters()
        val requestBody = methodParameters.requestBodyParameters()
        val variableParams = methodParameters.variableParams()
        val fullUrl = getFullUrl(endpointInfo)

        // Produces one string per request method; an endpoint mapped to both GET and POST gives
        // two cases.
        return requestMethods.map {
            val sb = StringBuilder()

            // Blank initialization lines are skipped, and one extra empty line separates the
            // declarations from the perform call.
            if (variableParams.isNotEmpty()) {
                variableParams
                        .map { testTemplates.paramInitTemplate(it.name, it.originalType.type, it.initialValue, isPreview) }
                        .forEach {
                            if (it.isNotBlank()) {
                                sb.append(it).append('\n')
                            }
                        }
                sb.append('\n')
            }
            sb.append(mvcMockField).append(".perform(")

            if (!isPreview)
                sb.append("org.springframework.test.web.servlet.request.MockMvcRequestBuilders.")

            // The lowercased HTTP method name becomes the request builder call, e.g. GET becomes
            // get(".
            sb.append("${it.name.lowercase(Locale.ROOT)}(\"")
            if (pathParams.isEmpty()) {
                sb.append(fullUrl).append("\"")
            } else {
                // Each path parameter's name maps to its index placeholder. For
                // /users/{id}/orders/{orderId} with params id and orderId, the map is id to {0}
                // and orderId to {1}. The wrapped values then follow in the same order, so value i
                // fills placeholder i.
                val replaceParams: Map<String, String> = pathParams.mapIndexed { i, param -> param.name to "{$i}" }.toMap()
                sb.append(fullUrl.replace(Regex("\\{(\\w+)}"), replaceParams))
                        .append("\", ")
                        .append(pathParams.joinToString { testTemplates.wrapValue(it.initialValue?.trim()) })
            }
            sb.append(")")

            // Only enabled request parameters are emitted. For a collection type with a value such
            // as "a, b", the value is split on commas and each trimmed part is wrapped as a
            // separate argument. Otherwise a single wrapped value is written, with an empty string
            // when the value is null.
            requestParams
                    .filter { it.enable }
                    .forEach { sb.append('\n').append(".param(").append("\"${it.name}\"").append(", "); val iv = it.initialValue
                    if (iv != null && it.originalType.type.isCollection())
                        sb.append(iv.split(',').joinToString { testTemplates.wrapValue(it.trim()) })
                    else
                        sb.append(testTemplates.wrapValue(iv?.trim() ?: "")) ; sb.append(")") }
            // Security post-processors go inside the perform call, after the parameters and before
            // the body.
            methodModel.takeIf { it.applySecurity }?.apply { sb.applySecurity(isPreview) }
            // Each body parameter's name is used as the content expression and is paired with a
            // JSON content type.
            requestBody
                    .forEach { sb.append('\n').append(".content(").append(it.name).append(")").append('\n').append(".contentType(" + PsiHelper.fqn("org.springframework.http.MediaType", isPreview) + ".APPLICATION_JSON)") }

            // Closes the perform( opened above; everything after this chains onto its result.
            sb.append(")").append('\n')

            // A status expectation is written only when the controller parser returns a status for
            // the endpoint's element. If the element or the status is null, the elvis branch
            // expects isOk() instead.
            endpointInfo.psiElement?.let { controllerParser.getResponseStatus(it) }?.also { responseStatus ->
                sb.append(".andExpect(")

                if (!isPreview)
                    sb.append("org.springframework.test.web.servlet.result.MockMvcResultMatchers.")

                sb.append("status().is(" + PsiHelper.fqn("org.springframework.http.HttpStatus", isPreview) + ".$responseStatus.value())")
                sb.append(")")
            } ?: sb.append(".andExpect(")
                    .apply {
                        if (!isPreview) {
                            sb.append("org.springframework.test.web.servlet.result.MockMvcResultMatchers.")
                        }
                    }
                    .append("status().isOk()")
                    .append(")")

            if (methodModel.printResult) {
                sb.printResult(isPreview)
            }

            // Only Java templates end the case with a semicolon.
            if (testTemplates is JavaTestTemplates) sb.append(";")

            return@map sb.toString()
        }
    }

    private fun getFullUrl(endpointInfo: EndpointInfo): String = endpointInfo.fullUrl()

    /**
     * Chains an andDo(print()) call on a new line, qualified outside preview.
     */
    private fun StringBuilder.printResult(isPreview: Boolean) {
        append('\n')

        append(".andDo(")

        if (!isPreview) {
            append("org.springframework.test.web.servlet.result.MockMvcResultHandlers.")
        }

        append("print()")
        append(")")
    }

    /**
     * Appends the with(...) post-processors built from the method's security model, each call
     * starting on its own line.
     */
    private fun StringBuilder.applySecurity(isPreview: Boolean) {
        val security: WebTestSecurityModel = (methodModel.securityModel)
        val roles: String = security.roles

        // Roles are split on ", ", trimmed, and blanks are dropped, so "ADMIN, USER, " becomes
        // ADMIN and USER.
        val rolesList: List<String> = roles.split(", ").mapNotNull { it.trim().nullize() }

        append('\n')

        // The CSRF post-processor is emitted as a separate with call before the authentication
        // one.
        if (security.applyCsrf) {
            append(".with(")

            if (!isPreview) {
                append("org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.")
            }

            append("csrf()")
            append(")")
            append('\n')
        }

        append(".with(")

        // An anonymous model gets anonymous(). Otherwise the model gets user(name), with password
        // only when it is not blank and roles only when at least one remains after filtering.
        if (security.isAnonymous) {
            if (!isPreview) {
                append("org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.")
            }

            append("anonymous()")
        } else {
            if (!isPreview) {
                append("org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.")
            }

            append("user(\"${security.userName}\")")

            if (security.password.isNotBlank()) {
                append(".password(\"${security.password}\")")
            }

            if (rolesList.isNotEmpty()) {
                append(".roles(${rolesList.joinToString(", ") { "\"${it}\"" }})")
            }
        }

        // Closes the with( opened for the authentication post-processor.
        append(")")
    }
}
