/*
 * A project service that finds endpoint URLs accepted by a matcher across production modules and
 * reports each one, weighted by its matching degree. For each module, it takes endpoints from the
 * module's scope with dependencies and libraries, excluding tests, and keeps those where isMethod
 * is true. These become navigation items sorted by URL and are cached on the module until any PSI
 * change. collectUrls walks the modules lazily, checks for cancellation at each endpoint, and sets
 * the matcher on each matched item before handing it to the consumer.
 */
package com.telsaria.ampsbb.searcheverywhere

import com.telsaria.ampintellij.CacheKeyStore
import com.telsaria.ampjpb.action.creation.entity.wrapToCacheResult
import com.telsaria.ampsbb.service.EndpointsService
import com.telsaria.ampsbb.structure.ModuleProvider
import com.intellij.ide.actions.searcheverywhere.FoundItemDescriptor
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.codeStyle.MinusculeMatcher
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.util.Processor

@Service(Service.Level.PROJECT)
class UrlSearcher(val project: Project) {

    private val endpointService: EndpointsService = EndpointsService.getInstance(project)
    private val cacheManager = CachedValuesManager.getManager(project)

    fun collectUrls(
        progressIndicator: ProgressIndicator,
        matcher: MinusculeMatcher,
        consumer: Processor<in FoundItemDescriptor<UrlNavigationItem>>
    ) {
        // The sequence computes modules lazily, so a cancellation stops the search before later
        // modules are collected.
        ModuleProvider.getInstance(project).productionModules.asSequence()
            .flatMap { collectUrlsFromModule(it, progressIndicator) }
            .forEach { endpoint ->
                progressIndicator.checkCanceled()

                val url = endpoint.url
                if (matcher.matches(url)) {
                    // Items come from the module cache, so this replaces the matcher stored by any
                    // earlier search; the renderer reads it from here.
                    endpoint.matcher = matcher
                    // The matching degree becomes the descriptor weight, so closer matches rank
                    // higher.
                    val score = matcher.matchingDegree(url)
                    consumer.process(FoundItemDescriptor(endpoint, score))
                }
            }
    }

    private fun collectUrlsFromModule(module: Module, progressIndicator: ProgressIndicator): List<UrlNavigationItem> {
        progressIndicator.checkCanceled()

        // Passing false leaves test sources out of the scope.
        val scope = module.getModuleWithDependenciesAndLibrariesScope(false)

        // The cache key name comes from the scope's string form and is turned into a Key through
        // CacheKeyStore.
        val rawCacheKey = "collectUrlsFromModule#$scope"
        val cacheKey: Key<CachedValue<List<UrlNavigationItem>>> = CacheKeyStore.getInstance(project).getKey(rawCacheKey)
        return cacheManager.getCachedValue(
            module,
            cacheKey,
            {
                // Keeps only endpoints where isMethod is true and uses each one's full URL as the
                // text that is matched and sorted.
                val navigationItems = endpointService.collectEndpoints(scope)
                    .asSequence()
                    .filter { it.isMethod() }
                    .map { UrlNavigationItem(it, it.fullUrl()) }
                    .sortedBy { it.url }

                // The cached list is dropped whenever the global PSI modification count changes.
                wrapToCacheResult(
                    navigationItems.toList(),
                    PsiModificationTracker.MODIFICATION_COUNT
                )
            },
            false
        )
    }

    companion object {
        fun getInstance(project: Project) = project.service<UrlSearcher>()
    }
}
