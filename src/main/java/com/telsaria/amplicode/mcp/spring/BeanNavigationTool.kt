/*
 * Exposes an MCP tool that, given a class's qualified name, reports the injection points declared
 * inside that class and the injection points elsewhere that receive it. The suspend entry point
 * takes the project from the coroutine context and runs createResponse inside a smart read action.
 * createResponse resolves the class, runs two searches, and maps each hit into a serializable info
 * record.
 */
package com.telsaria.amplicode.mcp.spring

import com.telsaria.ampintellij.util.ClassFinder
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.amplicode.mcp.getProjectPath
import com.telsaria.ampsbb.bean.navigation.injection.AutowiredInSearch
import com.telsaria.ampsbb.bean.navigation.injection.ContainingInjectionsSearch
import com.telsaria.ampsbb.bean.navigation.injection.containingClass
import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpParamAliases
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getProject
import com.telsaria.mcp.server.util.mcpFail
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.Project
import kotlinx.coroutines.currentCoroutineContext

class BeanNavigationTool : McpToolset{
    override val category: McpToolCategory
        get() = McpToolCategory.SPRING_CORE

    @McpTool("get_bean_injection_info")
    @McpDescription("""
        |Returns dependency injection information for a Spring bean.
        |
        |Shows:
        |- What dependencies this bean injects (containingInjections) - constructor, field, or setter injection
        |- What other beans inject this bean (injectedBy) - inverse dependencies
        |
        |Useful for:
        |- Understanding bean dependency graph and architecture
        |- Refactoring services safely (check what will break if you change signature)
        |- Identifying tightly coupled components
        |- Finding all usages of a bean across the application
        |
        |Returns:
        |- containingInjections: List of beans/dependencies that THIS bean uses (with names and qualified names)
        |- injectedBy: List of beans that inject THIS bean (with names and owner qualified names)
        |
        |Example: If UserService injects UserRepository, then:
        |- UserService.containingInjections will include UserRepository
        |- UserRepository.injectedBy will include UserService
    """
    )
    suspend fun getBeanInjectionInfo(
        @McpParamAliases("classFqn","beanClassFqn")
        beanClassQualifiedName: String
    ): BeanNavigationResponse {
        val project = currentCoroutineContext().getProject()
        // smartReadAction waits until indexing is done and holds a read lock, which the PSI
        // lookups and index-based searches in createResponse rely on.
        return smartReadAction(project) {
            // createResponse returns null only when the class cannot be resolved, so the failure
            // message names the requested class.
            createResponse(project, beanClassQualifiedName)?: mcpFail("Class $beanClassQualifiedName not found")
        }
    }

    private fun createResponse(project: Project, beanClassQualifiedName: String) : BeanNavigationResponse?{
        // Returning null instead of failing lets the caller produce the error, and both searches
        // below need the resolved class.
        val psiClass = ClassFinder.findClass(project, beanClassQualifiedName)?:return null

        // Outgoing direction: the injection points inside psiClass that receive dependencies.
        val injections = ContainingInjectionsSearch.getInstance(project).findInjectionsInClass(psiClass)
        // Reverse direction: the injection points in other code that receive this class.
        val injectedBy = AutowiredInSearch.create(project).findAutowiredIn(psiClass)

        val injectionsInfo = injections.map { injection ->
            val type = injection.type
            val psiElement = injection.psiElement
            val containerClass = injection.containingClass()
            // The declared type is resolved against the injection element and its enclosing class,
            // and the next line turns it into a name string.
            val typeFqn = Fqn.ofType(type, psiElement, containerClass)
            val fqn = typeFqn.getName(true)
            // The type name is looked up as a class only to find its file; if nothing matches, the
            // name is kept and filePath becomes null.
            val injectionClass = ClassFinder.findClass(project, fqn)
            val name = injection.name()
            ContainingInjectionInfo(name, fqn, injectionClass?.containingFile?.getProjectPath())
        }

        val injectedByInfos = injectedBy.map { injection ->
            val containingClass = injection.containingClass()
            val name = injection.name()
            // A null containing class gives a null owner name and path, but the entry is still
            // reported.
            val containingClassFqn = containingClass?.qualifiedName
            InjectionInfo(name, containingClassFqn, containingClass?.containingFile?.getProjectPath())
        }
        // An empty list means no injections were found in that direction, not an error.
        return BeanNavigationResponse(injectionsInfo, injectedByInfos)
    }
}
