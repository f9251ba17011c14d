/*
 * Builds and caches one map from security configuration classes to their security models, plus a
 * null key that holds models read per production module without a class. A loader registered in
 * the init block fills the map, first from bean configurations and then from module property
 * sources, and a ScheduledCache stores it under SECURITY_MODELS. The schedule is started only once
 * indexing has finished. Each invalidation is published to cache listeners on the message bus.
 * readSecurityModels picks an entry from the cached map and filters it by module and scope, while
 * nonCached hands out the inner reader, which reads on every call.
 */
package com.telsaria.ampsbb.service.security

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.service.cache.ScheduledCache
import com.telsaria.ampsbb.structure.ModuleProvider
import com.telsaria.ampsbb.structure.TreeStructureListener
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.intellij.openapi.Disposable
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValue

class CachedSecurityModelsReaderServiceImpl(val project: Project)
    : SecurityModelsReaderService, Disposable {
    companion object {
        /**
         * The whole class-to-models map is stored under this one key, so a single invalidation
         * drops the models of every class and module together.
         */
        private val SECURITY_MODELS = Key.create<CachedValue<Map<PsiClass?, List<ConfigurationProviderWithModel>>>>("securityModels")
    }

    private val beanSearch = BeanSearch.getInstance(project)
    private val internalReader = InternalSecurityModelsReaderServiceImpl(project)
    /**
     * When the initial flag is set, tree structure listeners are told to update before security
     * cache listeners hear of it; every invalidation publishes the key and the flag.
     */
    private val scheduleCache = ScheduledCache(
            cacheInvalidatedAction = { _, key, initial ->
                if (initial) {
                    project.messageBus.syncPublisher(TreeStructureListener.TOPIC).updateStructure()
                }
                project.messageBus.syncPublisher(SecurityCacheListener.TOPIC).cacheInvalidated(key, initial)
            }
    )

    init {
        scheduleCache.addCacheLoader(
                SECURITY_MODELS
        ) {
            // Index-based searches are unavailable in dumb mode, so the loader gives up and
            // returns null instead of a map.
            if (project.isDisposed || DumbService.isDumb(project)) {
                return@addCacheLoader null
            }

            val securityModelMap = mutableMapOf<PsiClass?, List<ConfigurationProviderWithModel>>()
            slowOrNonBlocking {
                loadBeanConfigurations(securityModelMap)
                loadPropertySourceConfigurations(securityModelMap)
            }
            securityModelMap
        }
        // Starting the schedule only after indexing finishes keeps the first load away from dumb
        // mode.
        DumbService.getInstance(project).runWhenSmart {
            scheduleCache.start()
        }
    }

    @SuppressWarnings("MagicNumber")
    private fun loadBeanConfigurations(securityModelMap: MutableMap<PsiClass?, List<ConfigurationProviderWithModel>>) {
        // Only project scope is searched, so configuration classes in libraries are never put in
        // the map.
        val searchScope = GlobalSearchScope.projectScope(project)
        beanSearch
                .queryConfigurations(searchScope)
                .filter { it.isSecurityConfiguration() }
                .forEach { configurationClass ->
                    val securityModels = configurationClass.cachedValue {
                        val configurationModule =
                                configurationClass.module
                        // A class with no module, or one whose module is disposed, is still put in
                        // the map, but with an empty list.
                        if (configurationModule == null || configurationModule.isDisposed) {
                            emptyList()
                        } else {
                            internalReader.readSecurityModels(
                                configurationModule,
                                ExistingClassInfo(configurationClass),
                                *ConfigurationPresentation.Scope.values()
                            )
                        }
                    }

                    securityModelMap[configurationClass] = securityModels
                }
    }

    @SuppressWarnings("MagicNumber")
    private fun loadPropertySourceConfigurations(securityModelMap: MutableMap<PsiClass?, List<ConfigurationProviderWithModel>>) {
        val moduleProvider = ModuleProvider.getInstance(project)
        for (module in moduleProvider.getProductionModules()) {
            if (!module.isDisposed) {
                val securityModels = internalReader.readSecurityModels(
                    module,
                    null,
                    *ConfigurationPresentation.Scope.values()
                )

                // Every production module adds to the same null key, so the models of all
                // non-disposed modules are kept together.
                securityModelMap[null] = securityModelMap[null].orEmpty() + securityModels
            }
        }
    }

    override fun readSecurityModels(
            module: Module,
            classInfo: ClassInfo?,
            vararg scopes: ConfigurationPresentation.Scope
    ): List<ConfigurationProviderWithModel> {

        // Example: with no scopes passed, every model of the entry is returned; with scope X, only
        // models whose provider presentation lists X. An uncached map or a missing key gives an
        // empty list.
        return scheduleCache.getValue(SECURITY_MODELS)
                ?.let {
                    // Anything other than an existing class maps to the null key, which holds the
                    // property-source models of all modules; only the asked module's are given.
                    val configurationClass = (classInfo as? ExistingClassInfo)?.psiClass
                    it[configurationClass]
                        ?.let { models -> if (configurationClass == null) models.filter { m -> m.module == module } else models }
                }
                ?.filter { configurationProviderWithModel ->
                    scopes.isEmpty() ||
                            configurationProviderWithModel.provider
                                    .servicePresentation
                                    .scopes
                                    .any { it in scopes }
                }
                ?: emptyList()
    }

    fun invalidateCache() {
        scheduleCache.invalidateCache()
    }

    override fun dispose() {
        Disposer.dispose(scheduleCache)
    }

    /**
     * The internal reader does not go through the schedule, so each call reads the models afresh.
     */
    override fun nonCached(): SecurityModelsReaderService {
        return internalReader
    }
}
