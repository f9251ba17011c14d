/*
 * Project service that finds every property source in a module that holds spring.data.mongodb.*
 * keys and builds at most one MongoDB datasource from each. collectDataSources walks the sources
 * and calls createDataSource, which asks PropertyResolverService for each key through
 * getDatasourceValue. The list is cached on the module and recomputed after any PSI change.
 */
package com.telsaria.ampsbb.structure.configuration.mongo

import com.telsaria.ampintellij.CacheKeyStore
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampjpb.model.dbprop.MongoDbProperties
import com.telsaria.ampsbb.properties.resolver.PropertyResolverService
import com.telsaria.ampsbb.properties.util.findPropertySourcesContainingPropertyWithPrefix
import com.telsaria.ampsbb.structure.configuration.WithoutFiltering
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Service.Level.PROJECT
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker

/**
 * Service collecting MongoDB datasources from spring.data.mongodb.* properties,
 * one datasource per property source of a module.
 */
@Service(PROJECT)
class MongoDataSourceManager(
    private val project: Project
) {

    /**
     * Both helpers are resolved lazily, so they are looked up only when first needed.
     */
    private val cachedValuesManager: CachedValuesManager by lazy {
        CachedValuesManager.getManager(project)
    }

    private val propertyResolverService: PropertyResolverService by lazy {
        project.service<PropertyResolverService>()
    }

    /**
     * Sources that yield no datasource are skipped, so the result may be empty; the list follows
     * the order of the property sources found.
     */
    fun collectDataSources(module: Module): List<MongoDataSource> {
        return cachedValuesManager.getCachedValue(
            module,
            CacheKeyStore.getInstance(module.project).getKey("${module.name}collectMongoDataSources"),
            {
                val dataSources: MutableList<MongoDataSource> = mutableListOf()

                val propertySources = module.findPropertySourcesContainingPropertyWithPrefix(
                    MongoDataSource.DEFAULT_PROPERTIES_PREFIX,
                    WithoutFiltering.INSTANCE
                )

                for (propertySource in propertySources) {
                    val dataSource = createDataSource(module, propertySource)
                    if (dataSource != null) {
                        dataSources += dataSource
                    }
                }
                // Any PSI modification anywhere in the project invalidates the cached list.
                CachedValueProvider.Result.create(dataSources, PsiModificationTracker.MODIFICATION_COUNT)
            },
            false
        )
    }

    /**
     * Each key is resolved on its own within the given source. A blank or null value leaves the
     * MongoDbProperties field at its default. If there is neither a uri nor a database, it returns
     * null. For example, a source that sets only host and port produces no datasource.
     */
    private fun createDataSource(module: Module, propertySource: PropertySource): MongoDataSource? {
        val dbProperties = MongoDbProperties()


        // The uri is stored as the url, and the separate host, port, user and database keys are
        // also applied on top of it.
        getDatasourceValue(module, "uri", propertySource)?.let {
            if (it.isNotBlank()) {
                dbProperties.url = it
            }
        }

        getDatasourceValue(module, "host", propertySource)?.let {
            if (it.isNotBlank()) {
                dbProperties.setHost(it)
            }
        }

        getDatasourceValue(module, "port", propertySource)?.let {
            if (it.isNotBlank()) {
                dbProperties.setPort(it)
            }
        }

        getDatasourceValue(module, "username", propertySource)?.let {
            if (it.isNotBlank()) {
                dbProperties.setUser(it)
            }
        }

        getDatasourceValue(module, "password", propertySource)?.let {
            if (it.isNotBlank()) {
                dbProperties.setPassword(it)
            }
        }

        getDatasourceValue(module, "database", propertySource)?.let {
            if (it.isNotBlank()) {
                dbProperties.setDatabaseName(it)
            }
        }

        if (dbProperties.url.isNullOrEmpty() && dbProperties.databaseName.isEmpty()) {
            return null
        }

        // The display name is always "mongodb", so datasources from different sources share a name
        // and differ only by module and property source.
        return MongoDataSource("mongodb", module, MongoDataSource.DEFAULT_PROPERTIES_PREFIX, propertySource, dbProperties)
    }

    /**
     * For example, name "port" looks up "spring.data.mongodb.port" within the given property
     * source.
     */
    private fun getDatasourceValue(module: Module, name: String, propertySource: PropertySource): String? {
        val key = "${MongoDataSource.DEFAULT_PROPERTIES_PREFIX}.$name"
        return propertyResolverService.findAndResolveProperty(module, key, propertySource)
    }

    companion object {
        fun getInstance(project: Project) = project.service<MongoDataSourceManager>()
    }
}
