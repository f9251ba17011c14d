/*
 * Builds the parameter list and security settings for a generated web test of one controller
 * endpoint, all during construction. The init block asks ControllerParser for the endpoint's
 * parameters and drops unsupported kinds. It flattens model attributes, class variables and
 * pageables into one parameter per field. It then appends String parameters for URL placeholders
 * the endpoint does not declare. Each parameter goes through createParameter, which substitutes
 * its type and fills an initial value, and configureSecurity then sets a user name and a role list
 * from SecurityService.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc

import com.telsaria.ampintellij.util.CommonClassFqn
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.util.uFilter
import com.telsaria.ampjpb.util.getSortedAllFields
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.DelegationParamModel
import com.telsaria.ampsbb.delegate.model.psi.OriginalPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationTypeModel
import com.telsaria.ampsbb.facet.security.dialog.requests.PermissionScope
import com.telsaria.ampsbb.json.service.JsonGeneratorService
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.EndpointParam
import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.ampsbb.util.isCharSequence
import com.intellij.codeInspection.isInheritorOf
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiField
import com.intellij.psi.PsiType
import java.util.regex.Pattern

class WebTestDelegationMethodModel(method: WebTestDelegateMethod, returnType: PsiDelegationTypeModel) :
        DelegationMethodModel(method, returnType) {

    var displayName: String = ""
    var applySecurity: Boolean = false
    var printResult: Boolean = true
    val securityModel = WebTestSecurityModel()

    /**
     * First parameter bound to the request body, or null when the endpoint has none.
     */
    val bodyParam
        get() = params.find { it is WebTestParameterModel && it.endpointParam is EndpointParam.RequestBody }
                as? WebTestParameterModel

    init {
        val psiMethod = method.psiMethod
        val project = psiMethod.project

        val stringType = Fqn.STRING.getName(true).toPsiType(project)
        val endpointParameters = ControllerParser.getInstance(project).loadEndpointParameters(psiMethod).filter { it.supportedParameter() }
        // Keeps only placeholder names that no endpoint parameter already uses; for
        // "/users/{id}/items/{itemId}" with an endpoint parameter named id, this yields
        // ["itemId"].
        val additionalParameters = additionalUrlParams(method.endpointInfo.fullUrl())
                .filterNot { value -> endpointParameters.any { it.name == value } }

        // Endpoint parameters are added first and extra URL parameters after them, so params keeps
        // that order; a parameter with no PSI parameter or no type is skipped.
        endpointParameters.forEach { param ->
            val psiParameter = param.psiParameter ?: return@forEach
            val type = psiParameter.type ?: return@forEach

            if (param.needDecomposeParameter()) {
                params.addAll(decomposeParameter(project, param.name, type, param))
            } else {
                params.add(createParameter(param.name, type, param))
            }
        }

        // Extra placeholders have no endpoint parameter, so they are typed as String and treated
        // as required.
        additionalParameters.forEach { param ->
            params.add(createParameter(param, stringType, null))
        }

        configureSecurity(project, method)
    }

    /**
     * PageableVariable is tested first, so it is kept whatever the other checks say; reserved and
     * model variables are dropped, and every other kind is kept.
     */
    private fun EndpointParam.supportedParameter(): Boolean {
        return this is EndpointParam.PageableVariable ||
                (this !is EndpointParam.ReservedVariable && this !is EndpointParam.ModelVariable)
    }

    private fun EndpointParam.needDecomposeParameter(): Boolean {
        return this is EndpointParam.ModelAttribute || this is EndpointParam.ClassVariable ||
                this is EndpointParam.PageableVariable
    }

    private fun configureSecurity(project: Project, method: WebTestDelegateMethod) {
        securityModel.userName = "user"
        val securityService = SecurityService.getInstance(project)
        val psiElement = method.endpointInfo.psiElement
        // With no PSI element or no module, the endpoint is matched against an empty permission
        // list.
        val authorizeRequestsModels = psiElement?.module()
                ?.let { securityService.collectWebSecurityPermissions(it, false)}
                ?: emptyList()
        val elementInfo = securityService.getEndpointSecuredElementInfo(method.endpointInfo, authorizeRequestsModels)
        val authorityEntities = securityService.groupAuthorities(elementInfo)
        // Only authorities in the Roles scope count; two entities holding [ADMIN] and [USER, OPS]
        // give "ADMIN, USER, OPS".
        securityModel.roles = authorityEntities.filter { it.permissionScope == PermissionScope.Roles }
                .flatMap { it.value }.joinToString(", ") { it }
    }

    private fun additionalUrlParams(fullUrl: String): List<String> {
        val names = mutableListOf<String>()
        val matcher = NAMES_PATTERN.matcher(fullUrl)
        while (matcher.find()) {
            // Group 1 is the text between the braces, so it exists whenever find succeeds.
            val match = matcher.group(1)!!
            names.add(match)
        }
        return names
    }

    /**
     * @param typeFilter - allows to filter PSI types to decompose
     */
    private fun decomposeParameter(
            project: Project,
            name: String, type: PsiType, endpointParameter: EndpointParam?,
            maxDepth: Int = 1, depth: Int = 0, typeFilter: (type: PsiType) -> Boolean = { true }
    ): List<DelegationParamModel> {
        val psiParameter = endpointParameter?.psiParameter

        // A parameter stays whole if it has no PSI parameter, has reached maxDepth or is rejected
        // by typeFilter; otherwise each non-static field becomes its own parameter, linked to its
        // parent through DecomposedParam.
        return when {
            psiParameter == null -> listOf(createParameter(name, type, endpointParameter))
            depth >= maxDepth -> listOf(createParameter(name, type, endpointParameter))
            !typeFilter(type) -> listOf(createParameter(name, type, endpointParameter))
            else -> (getFields(project, type)).uFilter() { !it.isStatic }.flatMap {
                // The recursive call passes neither maxDepth nor typeFilter, so both fall back to
                // their defaults; depth 1 against maxDepth 1 means the fields of the top type are
                // not split further.
                decomposeParameter(
                        project,
                        name = it.name,
                        type = getDecomposedType(project, it.type),
                        endpointParameter = DecomposedParam(name, endpointParameter, it),
                        depth = depth + 1
                )
            }
        }
    }

    private fun getDecomposedType(project: Project, type: PsiType): PsiType {
        // A Sort field is offered to the test as a list of strings.
        return if (type.canonicalText == "org.springframework.data.domain.Sort") {
            val resultClass = CommonClassFqn.LIST.java + "<" + CommonClassFqn.STRING.java + ">"
            resultClass.toPsiType(project)
        } else {
            type
        }
    }

    private fun getFields(project: Project, type: PsiType): List<PsiField> {
        val fields: List<PsiField>?
        val psiClass = if (type.isInheritorOf("org.springframework.data.domain.Pageable")) {
            val resultClass = "org.springframework.data.domain.PageRequest"
            Fqn.ofFullName(resultClass).toPsiClass(project)
        } else {
            type.toPsiClass(project)
        }

        if (psiClass != null) {
            fields = psiClass.getSortedAllFields()
            if (fields != null) {
                return fields
            }
        }
        // A type that resolves to no class yields no fields, so decomposing it produces no
        // parameters at all.
        return emptyList()
    }

    private fun createParameter(name: String, type: PsiType, endpointParameter: EndpointParam?): DelegationParamModel {
        val mvcMethod = this.method as WebTestDelegateMethod

        // The type goes through the method's substitute before wrapping, and the required flag
        // comes from the endpoint parameter.
        val parameterModel = WebTestParameterModel(name, endpointParameter, isRequiredParameter(endpointParameter),
                OriginalPsiTypeWrapper(mvcMethod.substitute(type)))
        initializeDefaultParameterValue(parameterModel)
        return parameterModel
    }

    private fun initializeDefaultParameterValue(parameterModel: WebTestParameterModel) {
        val mvcMethod = this.method as WebTestDelegateMethod

        val endpointParam = parameterModel.endpointParam
        val isRequestBody = endpointParam is EndpointParam.RequestBody
        val psiType = parameterModel.originalType.type
        val project = mvcMethod.psiMethod.project

        // A non-empty RequestParam default wins, and a CharSequence request body gets an empty
        // JSON object template; anything else, including an empty RequestParam default, falls back
        // to JsonGeneratorService.
        val defaultValue = when {
            endpointParam is EndpointParam.RequestParam -> {
                val requestParamDefaultValue = endpointParam.defaultValue
                if (requestParamDefaultValue.isNotEmpty())
                    requestParamDefaultValue
                else
                    null
            }
            isRequestBody && psiType.isCharSequence() -> "{\n\t\n}"
            else -> null
        } ?: JsonGeneratorService.getInstance(project).getDefaultValue(psiType, isRequestBody)

        // Given the value ["a"], a request body keeps it unchanged, while any other parameter gets
        // a, since trim strips the listed characters from both ends.
        val value = if (isRequestBody)
            defaultValue.trim('"')
        else
            defaultValue.trim('"', '[', ']')

        parameterModel.initialValue = value
    }

    private fun isRequiredParameter(endpointParameter: EndpointParam?): Boolean {
        // With no endpoint parameter, as for extra URL placeholders, the parameter counts as
        // required.
        return endpointParameter?.required ?: true
    }

    companion object {

        /**
         * Captures the shortest run of non-slash characters between braces, giving one group per
         * URL placeholder.
         */
        val NAMES_PATTERN: Pattern = Pattern.compile("\\{([^/]+?)}")
    }
}
