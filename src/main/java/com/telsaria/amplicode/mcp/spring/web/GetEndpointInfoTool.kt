/*
 * Handles get_endpoint_info: inside a smart read action it collects endpoints in the chosen scope
 * and picks the one whose full URL equals the argument. It then reports the endpoint's handler
 * method, whose security flag comes from the security service and inlay extensions, and whose
 * types are rendered by canonicalTypeString.
 */
package com.telsaria.amplicode.mcp.spring.web

import com.telsaria.ampjpb.util.module
import com.telsaria.amplicode.mcp.findSuitableModule
import com.telsaria.amplicode.mcp.getSearchScope
import com.telsaria.ampsbb.codeinsight.security.SecurityInlayProviderExtension
import com.telsaria.ampsbb.service.EndpointsService
import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.mcpFail
import com.telsaria.mcp.server.util.project
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.components.service
import com.intellij.psi.PsiMethod
import kotlinx.coroutines.currentCoroutineContext

/**
 * MCP toolset that exposes web-related tools.
 */
internal class GetEndpointInfoTool : McpToolset {

    override val category = McpToolCategory.SPRING_WEB

    @McpTool(value = "get_endpoint_info", dependsOn = "list_project_endpoints")
    @McpDescription(
        """
        |Returns detailed information about a specific REST endpoint.
        |
        |When to use:
        |- Need method signature (parameter types, return type) for an endpoint
        |- Need to check if endpoint is secured
        |- Need to find the Java/Kotlin method that handles a specific endpoint
        |- Understanding endpoint implementation before making changes
        |
        |Requires: fullUrl from list_project_endpoints.
        |
        |Returns:
        |- httpMethods: HTTP methods (GET, POST, PUT, DELETE, etc.); empty if no explicit method is declared
        |- methodFqn: Fully qualified method name (com.example.Controller#methodName)
        |- isSecured: Whether Spring Security is enabled and protects this endpoint
        |- argTypes: List of parameter types in canonical form
        |- returnType: Return type of the method in canonical form
    """
    )
    /**
     * fullUrl must equal an endpoint's fullUrl() exactly, as listed by list_project_endpoints; a
     * miss or a handler that is not a method ends the call through mcpFail.
     */
    suspend fun getEndpointInfo(
        fullUrl: String,
        @McpDescription(description = """
    |Module name.
    |If omitted, the operation applies to the entire project.
    |The names this argument accepts are the ones returned by get_project_summary.
""")
        moduleName: String? = null
    ): GetEndpointInfoResponse {
        val project = currentCoroutineContext().project
        // smartReadAction waits for indexing to finish and holds a read lock, which the endpoint
        // collection and PSI reads below rely on.
        return smartReadAction(project) {
            // A null or empty moduleName leaves module null, so the scope is built without a
            // module.
            val module = moduleName?.takeIf { it.isNotEmpty() }?.let { findSuitableModule(project, it) }

            val searchScope = getSearchScope(project, module)
            val endpointsService = EndpointsService.getInstance(project)
            val endpoints = endpointsService.collectEndpoints(searchScope)
            // If several endpoints share the URL, the first in collection order wins, whatever its
            // HTTP method.
            val endpoint = endpoints.firstOrNull {
                it.fullUrl() == fullUrl
            } ?: mcpFail("Endpoint not found")

            val psiMethod = endpoint.psiElement
            // mcpFail never returns, so psiMethod is smart-cast to PsiMethod from here on.
            if (psiMethod !is PsiMethod) mcpFail("Error finding endpoint java method")

            // An explicit module takes precedence, otherwise the handler's own module is used; if
            // neither exists, isSecured stays false.
            val moduleForSecurityCheck = module ?: psiMethod.module()
            var isSecured = false
            if (moduleForSecurityCheck != null) {
                val securityService = project.service<SecurityService>()
                // Extensions are asked only when security is enabled; the first one returning info
                // decides the flag, and if none does it stays false.
                if (securityService.securityEnabled(moduleForSecurityCheck)) {
                    for (extension in SecurityInlayProviderExtension.getExtensions(project)) {
                        val inlayInfo = extension.findEndpointInfo(psiMethod)
                        if (inlayInfo != null) {
                            isSecured = inlayInfo.isSecured()
                            break
                        }
                    }
                }
            }

            // No declared HTTP method yields an empty list; a null return type, as PSI gives for
            // constructors, becomes void.
            return@smartReadAction GetEndpointInfoResponse(
                httpMethods = endpoint.method.map { it.name },
                methodFqn = "${psiMethod.containingClass?.qualifiedName}#${psiMethod.name}",
                isSecured = isSecured,
                argTypes = psiMethod.parameterList.parameters.map { it.type.canonicalTypeString() },
                returnType = psiMethod.returnType?.canonicalTypeString() ?: "void"
            )
        }
    }
}
