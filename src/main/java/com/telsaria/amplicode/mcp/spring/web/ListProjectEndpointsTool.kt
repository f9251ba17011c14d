/*
 * Handles list_project_endpoints by collecting endpoints in the requested scope under a smart read
 * action and reducing each method-backed one to its URL, HTTP method names and Class#method
 * reference. It also defines canonicalTypeString, used by get_endpoint_info for parameter and
 * return types.
 */
package com.telsaria.amplicode.mcp.spring.web

import com.telsaria.amplicode.mcp.getSearchScope
import com.telsaria.ampsbb.service.EndpointsService
import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.project
import com.intellij.openapi.application.smartReadAction
import com.intellij.psi.PsiMethod
import kotlinx.coroutines.currentCoroutineContext
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType

/**
 * MCP toolset that exposes web-related tools.
 */
internal class ListProjectEndpointsTool : McpToolset {

    override val category = McpToolCategory.SPRING_WEB

    @McpTool(value = "list_project_endpoints")
    @McpDescription(
        """
        |Lists all REST API endpoints in the project.
        |
        |When to use:
        |- Need to find available API endpoints
        |- Need to understand the API structure
        |- Looking for a specific endpoint by URL pattern
    """
    )
    suspend fun listProjectEndpoints(
        @McpDescription(description = """
    |Module name.
    |If omitted, the operation applies to the entire project.
    |The names this argument accepts are the ones returned by get_project_summary.
""")
        moduleName: String? = null
    ): ProjectEndpointsResponse {
        val project = currentCoroutineContext().project
        val endpoints = smartReadAction(project) {
            // The module name, possibly null, goes straight to getSearchScope without first
            // resolving a module.
            val searchScope = getSearchScope(project, moduleName)
            val endpointsService = EndpointsService.getInstance(project)
            endpointsService.collectEndpoints(searchScope)
                .mapNotNull {
                    val psiMethod = it.psiElement
                    // Endpoints not backed by a method are dropped from the list silently.
                    if (psiMethod !is PsiMethod) return@mapNotNull null

                    EndpointInfo(it.fullUrl(),
                        it.method.map { method -> method.name },
                        "${psiMethod.containingClass?.qualifiedName}#${psiMethod.name}")
                }
        }
        return ProjectEndpointsResponse(endpoints)
    }
}

/**
 * Class types are rebuilt from the resolved class's qualified name with type arguments converted
 * recursively and joined by commas without spaces, e.g. List<String> becomes
 * java.util.List<java.lang.String>; primitives, arrays and wildcards keep canonicalText, such as
 * int[].
 */
fun PsiType.canonicalTypeString(): String {
    if (this is PsiClassType) {
        val typeResolve = resolveGenerics()

        // An unresolvable class keeps its canonicalText.
        val psiClass = typeResolve.element ?: return this.canonicalText

        // A type parameter T has no qualified name, so it stays T.
        val qualifiedName = psiClass.qualifiedName ?: return this.canonicalText

        val parameters = getParameters()
        if (parameters.isNotEmpty()) {
            val paramsText = parameters.joinToString(",") { it.canonicalTypeString() }
            return "$qualifiedName<$paramsText>"
        }

        return qualifiedName
    }

    return canonicalText
}
