/*
 * Finds Spring web endpoints in controller classes returned by bean search. It turns them into
 * EndpointInfo values by combining class-level and method-level request mappings, and it matches
 * endpoints against security path patterns. Endpoint lists are cached per search scope and dropped
 * on any PSI modification. REST or MVC scope comes from the @RestController or @ResponseBody
 * annotations, while GraphQL entries use a separate mapping parser. findAllPossiblePaths merges
 * the full URLs of every module with each of their leading path prefixes.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampintellij.CacheKeyStore
import com.telsaria.ampjpb.action.creation.entity.wrapToCacheResult
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.getAllSupersExceptObject
import com.telsaria.ampsbb.facet.security.dialog.requests.Matcher
import com.telsaria.ampsbb.facet.security.dialog.requests.PathsMatchingBuilder
import com.telsaria.ampsbb.facet.security.dialog.requests.RequestMethod
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.RequestMapping
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.service.matcher.AntPathMatcher
import com.telsaria.ampsbb.service.security.EndpointInfo
import com.telsaria.ampsbb.service.security.EndpointScope
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import java.util.regex.Pattern

internal const val PREPOST_WARNING = "<b>prePostEnabled</b> attribute is not enabled in <i>@EnableGlobalMethodSecurity</i> annotation"
internal const val SECURED_WARNING = "<b>securedEnabled</b> attribute is not enabled in <i>@EnableGlobalMethodSecurity</i> annotation"
internal const val JSR_250_WARNING = "<b>jsr250Enabled</b> attribute is not enabled in <i>@EnableGlobalMethodSecurity</i> annotation"

@Service(Service.Level.PROJECT)
class EndpointsService(private val project: Project) : Disposable {

    private val controllerParser by lazy { ControllerParser.getInstance(project) }
    private val beanSearch by lazy { BeanSearch.getInstance(project) }
    private val cacheManager = CachedValuesManager.getManager(project)

    companion object {
        fun getInstance(project: Project) = project.service<EndpointsService>()

        // An endpoint matches only when both its HTTP method and its full URL fit, and a null
        // builder never matches. Ant, MVC and Request matchers share the Ant-style path matcher.
        // Regex patterns are case-insensitive and must match the whole URL, so "/API/.*" matches
        // "/api/users" but "/api" does not. Any other matcher type never matches.
        fun isMatching(endpointInfo: EndpointInfo, matchingBuilder: PathsMatchingBuilder.WithPatterns?) = if (matchingBuilder == null) false else {
            val builder = matchingBuilder
            // An endpoint with an empty method list fits only when the builder asks for
            // RequestMethod.All.
            val methodsFit = endpointInfo.method.any { it.name == builder.requestMethod.text } || builder.requestMethod == RequestMethod.All
            val pathsFit = when(builder.matcher) {
                Matcher.Ant, Matcher.MVC, Matcher.Request -> {
                    builder.patterns.any { AntPathMatcher().match(it, endpointInfo.fullUrl()) }
                }
                Matcher.Regex -> {
                    builder.patterns.any {
                        Pattern.compile(it, Pattern.CASE_INSENSITIVE)
                            .matcher(endpointInfo.fullUrl())
                            .matches()
                    }
                }
                else -> false
            }
            pathsFit && methodsFit
        }
    }

    private fun collectEndpointsInternal(searchScope: GlobalSearchScope): List<EndpointInfo> {
        // The key name includes the scope's string form, so each distinct scope string gets its
        // own cached list.
        val key = CacheKeyStore.getInstance(project).getKey<com.intellij.psi.util.CachedValue<List<EndpointInfo>>>("collectEndpointsInternal#$searchScope")
        return cacheManager.getCachedValue(project, key, {
            // During indexing or after disposal, an empty list is returned with an always-changing
            // tracker, so the next call computes it again instead of keeping the empty result.
            if (project.isDisposed || DumbService.isDumb(project)) {
                wrapToCacheResult(emptyList(), ModificationTracker.EVER_CHANGED)
            } else {
                val controllerClasses = beanSearch.queryControllers(searchScope)
                val endpoints = collectControllerEndpoints(controllerClasses).toMutableList()

                // GraphQL entries are appended without de-duplication against the controller
                // entries.
                if (HProjectUtils.isGraphQlProject(project, searchScope)) {
                    endpoints.addAll(collectGraphQlEndpoints(controllerClasses))
                }

                wrapToCacheResult(endpoints, PsiModificationTracker.MODIFICATION_COUNT)
            }
        }, false)
    }


    fun collectEndpoints(module: Module) =
        collectEndpointsInternal(module.moduleWithDependenciesScope)

    fun collectEndpoints(searchScope: GlobalSearchScope) =
        collectEndpointsInternal(searchScope)

    /**
     * Anything other than a method or a class gives no endpoints. A class yields only its
     * class-level mappings, while a method is resolved against its parent class's mapping.
     */
    fun endpointInfos(methodOrClass: PsiModifierListOwner): List<EndpointInfo> {
        if (methodOrClass !is PsiMethod && methodOrClass !is PsiClass) {
            return emptyList()
        }

        val psiMethod = methodOrClass as? PsiMethod
        val pc = if (methodOrClass is PsiClass) methodOrClass else psiMethod!!.parent as PsiClass
        val controllerClass = pc

        return if (methodOrClass is PsiMethod) {
            psiMethodEndpointInfo(controllerClass, methodOrClass)
        } else {
            collectClassEndpointInfo(controllerClass)
        }
    }

    /**
     * Produces one entry per class-level path, with an empty method path and the class's HTTP
     * methods. A class without a mapping yields nothing.
     */
    private fun classMappings(classMapping: RequestMapping?, psiClass: PsiClass, isRest: Boolean) =
        classMapping?.path?.map { path ->
            EndpointInfo(
                "",
                path,
                if (isRest) EndpointScope.REST else EndpointScope.MVC,
                psiClass,
                classMapping,
                classMapping.method)
        } ?: emptyList()

    /**
     * distinct drops equal entries produced by different controllers.
     */
    private fun collectControllerEndpoints(controllerClasses: Sequence<PsiClass>): List<EndpointInfo> =
        controllerClasses.flatMap(::readControllerEndpoints).distinct().toList()

    private fun collectGraphQlEndpoints(controllerClasses: Sequence<PsiClass>): List<EndpointInfo> =
        controllerClasses.flatMap(::readGraphQlEndpoints).toList()

    fun readControllerEndpoints(controllerClass: PsiClass): List<EndpointInfo> {
        val classInfo = collectClassEndpointInfo(controllerClass)
        val classMethodsInfo = collectClassMethodsEndpointInfo(controllerClass)
        return classInfo + classMethodsInfo
    }

    /**
     * Superclasses and interfaces are scanned too, except Object, so inherited GraphQL handler
     * methods count. Duplicates found through several supertypes are removed.
     */
    private fun readGraphQlEndpoints(controllerClass: PsiClass): List<EndpointInfo> =
        (controllerClass.getAllSupersExceptObject() + controllerClass)
            .flatMap { it.methods.toList() }
            .flatMap { psiMethodGraphQlEndpointInfo(it) }
            .distinct()

    /**
     * allMethods includes inherited methods, so handler methods declared in superclasses are
     * picked up.
     */
    private fun collectClassMethodsEndpointInfo(controllerClass: PsiClass): List<EndpointInfo> {
        val isRestController =
            controllerClass.hasAnnotation("org.springframework.web.bind.annotation.RestController")
                    || controllerClass.hasAnnotation("org.springframework.web.bind.annotation.ResponseBody")
        val classMapping = controllerParser.getRequestMapping(controllerClass)

        return controllerClass.allMethods
            .filter {
                it.containingClass?.qualifiedName != "java.lang.Object"
            }
            .flatMap {
                psiMethodEndpointInfo(controllerClass, it, isRestController, classMapping)
            }
    }

    private fun psiMethodEndpointInfo(controllerClass: PsiClass, psiMethod: PsiMethod): List<EndpointInfo> {
        val isRestController =
            controllerClass.hasAnnotation("org.springframework.web.bind.annotation.RestController")
                    || controllerClass.hasAnnotation("org.springframework.web.bind.annotation.ResponseBody")
        val classMapping = controllerParser.getRequestMapping(controllerClass)

        return psiMethodEndpointInfo(controllerClass, psiMethod, isRestController, classMapping)
    }

    private fun psiMethodEndpointInfo(
        controllerClass: PsiClass,
        psiMethod: PsiMethod,
        isRestController: Boolean,
        classMapping: RequestMapping?
    ): List<EndpointInfo> {
        val methodMapping = controllerParser.getRequestMapping(psiMethod, controllerClass)

        // A method counts as REST when its class is REST, or when the method itself carries
        // @ResponseBody. Otherwise it is MVC.
        val endpointScope = if (isRestController || psiMethod.hasAnnotation("org.springframework.web.bind.annotation.ResponseBody"))
            EndpointScope.REST else EndpointScope.MVC

        return composeMappings(methodMapping, classMapping, psiMethod, endpointScope)
    }

    private fun psiMethodGraphQlEndpointInfo(psiMethod: PsiMethod): List<EndpointInfo> {
        val methodMapping = controllerParser.getGraphQlRequestMapping(psiMethod) ?: return emptyList()
        return composeMappings(methodMapping, null, psiMethod, EndpointScope.GRAPHQL)
    }

    private fun collectClassEndpointInfo(controllerClass: PsiClass): List<EndpointInfo> {
        val isRestController =
                controllerClass.hasAnnotation("org.springframework.web.bind.annotation.RestController")
                || controllerClass.hasAnnotation("org.springframework.web.bind.annotation.ResponseBody")

        val classMapping = controllerParser.getRequestMapping(controllerClass)

        return classMappings(classMapping, controllerClass, isRestController)
    }

    /**
     * Takes the cross product of class paths and method paths. With no class mapping, a single
     * null class path lets method paths stand alone. With no method mapping, the result is empty.
     * For example, class paths "/api" and "/v1" with method path "/users" give two entries. If the
     * method declares no HTTP methods, both inherit the class's methods, such as GET.
     */
    fun composeMappings(
        methodMapping: RequestMapping?,
        classMapping: RequestMapping?,
        psiMethod: PsiMethod,
        endpointScope: EndpointScope
    ): List<EndpointInfo> {
        val classMethods = classMapping?.method ?: emptyList()
        val classPaths: List<String?> = classMapping?.path ?: listOf(null)
        return classPaths.flatMap { classPath ->
            methodMapping?.path?.map { methodPath ->
                val endpointInfo = EndpointInfo(methodPath, classPath, endpointScope, psiMethod, methodMapping)
                endpointInfo.method = methodMapping.method.ifEmpty { classMethods }
                endpointInfo
            } ?: emptyList()
        }
    }

    /**
     * Each module is searched with its dependency scope, so endpoints shared between modules
     * repeat until distinct removes them.
     */
    fun findAllPossiblePaths(): List<String> {
        val endpointsPaths = ModuleManager.getInstance(project).modules
            .flatMap { collectEndpoints(it.moduleWithDependenciesScope) }
            .map { it.fullUrl() }

        val pathArrays = endpointsPaths
            .map { path ->
                path.split("/").filter { it.isNotBlank() }
            }

        val implicitPaths = linkedSetOf<String>()

        // every prefix of an endpoint path is offered as a path too
        for (pathArray in pathArrays) {
            buildString {
                for (subPath in pathArray) {
                    // Inside buildString, "$this" is the prefix built so far. For
                    // "/api/users/{id}" this adds "/api", then "/api/users", then
                    // "/api/users/{id}".
                    val nextPath = "$this/$subPath"
                    implicitPaths.add(nextPath)
                    append("/").append(subPath)
                }
            }
        }

        // The explicit URLs and the implicit prefixes are merged, stripped of duplicates and
        // sorted as plain strings.
        return (endpointsPaths + implicitPaths)
            .distinct()
            .sorted()
    }

    /**
     * Nothing is held that needs releasing.
     */
    override fun dispose() = Unit
}
