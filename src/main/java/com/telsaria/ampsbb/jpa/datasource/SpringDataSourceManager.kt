/*
 * Finds the Spring data sources of a module by pairing @Bean methods that return
 * javax.sql.DataSource in @Configuration classes with property sources holding settings under each
 * bean's prefix. collectDataSources is the entry point: it caches the result per module until any
 * PSI change, and the lookup methods search that cached list. When no data source without a
 * profile is found, an embedded H2 or HSQL driver on the runtime classpath yields a default entry.
 * Bean method scans and DataSource type checks are also cached per class and per method.
 */
package com.telsaria.ampsbb.jpa.datasource

import com.intellij.psi.PsiClass
import com.telsaria.ampintellij.CacheKeyStore
import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.service.BeanService
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.properties.util.findPropertySourcesContainingPropertyWithPrefix
import com.telsaria.ampsbb.service.ConfigurationService
import com.telsaria.ampsbb.service.isInProfiles
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.structure.configuration.WithoutFiltering
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.AnnotatedElementsSearch
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.InheritanceUtil
import com.intellij.psi.util.PsiModificationTracker
import kotlin.collections.mapOf
import kotlin.sequences.Sequence

private fun PsiClass.isSpringConfiguration(): Boolean {
    return hasAnnotation("org.springframework.context.annotation.Configuration")
}

@Service(Service.Level.PROJECT)
class SpringDataSourceManager(private val project: Project) {

    /**
     * Only the keys are read here; mapOf keeps insertion order, so findEmbeddedDriver tries H2
     * before HSQL.
     */
    private val embeddedDtTypes: Map<DbType, CandidateDependency> = mapOf(
            DbType.H2 to CandidateDependencies.JDBC.h2,
            DbType.HSQL to CandidateDependencies.JDBC.hsql
    )

    private val beanSearch by lazy { BeanSearch.getInstance(project) }
    private val beanService = BeanService.getInstance(project)
    private val configurationService by lazy { ConfigurationService.getInstance(project) }
    private val cachedValuesManager by lazy { CachedValuesManager.getManager(this.project) }

    fun defaultDataSource(module: Module): SpringDataSource? {
        // Only entries parsed for the plain dataSource bean or made by createDefault have no bean
        // method, so this finds the property-based default.
        return collectDataSources(module).firstOrNull { it.beanMethod == null }
    }

    fun isExistDsWithDefaultPrefix(module: Module): Boolean {
        // The key includes the module name so each module gets its own cached flag, which is
        // dropped on any PSI modification.
        val key = CacheKeyStore.getInstance(project).getKey<CachedValue<Boolean>>("${module.name}isExistDsWithDefaultPrefix")
        return cachedValuesManager.getCachedValue(module, key, {
            val result = dataSourceWithDefaultPrefix(module) != null
            CachedValueProvider.Result.create(result, PsiModificationTracker.MODIFICATION_COUNT)
        }, false)
    }

    fun dataSourceWithDefaultPrefix(module: Module): SpringDataSource? {
        return collectDataSources(module).firstOrNull { it.propertiesPrefix == "spring.datasource" }
    }

    fun dataSourceWithDefaultPrefix(propertySource: PropertySource): SpringDataSource? {
        // Returns null when the property source has no file or the file belongs to no module;
        // otherwise the match must come from this exact property source.
        val file = propertySource.file ?: return null
        val fileModule = file.module ?: return null
        return collectDataSources(fileModule)
                .firstOrNull { it.propertySource == propertySource && it.propertiesPrefix == "spring.datasource" }
    }

    fun getDataSourceBeanMethodsSequence(scope: GlobalSearchScope): Sequence<PsiMethod> {
        // Without a resolved @Bean annotation class nothing can be searched, so the sequence is
        // empty; otherwise methods are filtered lazily as the sequence is consumed.
        val beanAnnotationPsi = beanService.beanAnnotationPsi ?: return emptySequence()
        return AnnotatedElementsSearch.searchPsiMethods(beanAnnotationPsi, scope)
            .asSequence()
            .filter {
                it.containingClass?.isSpringConfiguration() ?: false
            }
            .filter(this::isDataSourceBean)
    }

    fun getDataSourcePrefixesSequence(scope: GlobalSearchScope, profiles: List<String>? = null): Sequence<String> =
        sequenceOf("spring.datasource") + getDataSourceBeanMethodsSequence(scope)
            .run {
                if (!profiles.isNullOrEmpty()) filter { it.isInProfiles(profiles) }
                else this
            }
            .mapNotNull { it.getConfigurationPropertiesPrefix() }

    fun collectDataSources(module: Module): List<SpringDataSource> {
        val key = CacheKeyStore.getInstance(module.project).getKey<CachedValue<List<SpringDataSource>>>("collectRdbmsDataSources#${module.name}")

        return cachedValuesManager.getCachedValue(module, key, {
            val dataSources = springDataSources(module)
            CachedValueProvider.Result.create(dataSources, PsiModificationTracker.MODIFICATION_COUNT)
        }, false)
    }

    private fun springDataSources(module: Module): List<SpringDataSource> {
        // true adds the module's test sources to the searched scope.
        val scope = module.getModuleScope(true)

        val configurationClasses = beanSearch.queryConfigurations(scope)
        val dataSourceBeanMethods = configurationClasses
                .flatMap(::getDataSourceBeanMethods)
                .toList()

        val dataSources = mutableListOf<SpringDataSource>()

        // With no DataSource bean methods, properties are read under spring.datasource for a bean
        // named dataSource; once any bean method exists, this prefix is parsed only if a bean
        // declares it.
        if (dataSourceBeanMethods.isEmpty()) {
            dataSources.addAll(
                    parseDataSources(module,
                            "dataSource", "spring.datasource", null)
            )
        }

        dataSourceBeanMethods.forEach {
            dataSources.addAll(parseDataSources(module, it.dataSourceName, it.dataSourcePrefix, it.method))
        }

        // A data source counts here only when its property source has no profile, so entries found
        // solely in profile-specific sources do not stop the fallback below.
        val defaultDataSource = dataSources
                .firstOrNull { it.propertiesPrefix == "spring.datasource" && it.profileName.isNullOrEmpty() }
        val customDataSourcesFromDefaultProfile = dataSources
                .filter { it.propertiesPrefix != "spring.datasource" && it.profileName.isNullOrEmpty() }

        if (defaultDataSource !=null || customDataSourcesFromDefaultProfile.isNotEmpty()) {
            return dataSources
        }

        val dataSource = SpringDataSource.createDefault(module)
        // Without an embedded driver on the runtime classpath the list returns with no default
        // entry and may be empty. Example: only a profile-specific source sets spring.datasource
        // and H2 is available, so the result holds that entry plus an H2 default.
        createDefaultSpringDatasourceProperties(module)?.let {
            dataSource.dbProperties = it
        } ?: return dataSources
        dataSources.add(dataSource)

        return dataSources
    }

    fun isEmptyDataSources(module: Module) = collectDataSources(module).isEmpty()

    private fun parseDataSources(module: Module, dataSourceName: String, dataSourcePrefix: String?,
                                 dsBeanMethod: PsiMethod?): List<SpringDataSource> {
        val dataSources = mutableListOf<SpringDataSource>()
        // The trailing dot keeps a prefix such as spring.datasource from matching
        // spring.datasources keys. Each matching property source yields at most one data source,
        // so one bean can appear once per property source; sources the builder rejects with null
        // are skipped.
        module.findPropertySourcesContainingPropertyWithPrefix("$dataSourcePrefix.", WithoutFiltering.INSTANCE, true)
                .forEach {
                    // The bean method is kept whichever root (main or test) the property file is
                    // in: a test run sees the main sources and the property files of both roots.
                    val dataSource = DataSourceBuilder(module, dataSourceName, dataSourcePrefix, dsBeanMethod, it)
                            .build()

                    if (dataSource != null) {
                        dataSources.add(dataSource)
                    }
                }
        return dataSources
    }

    fun createDefaultSpringDatasourceProperties(module: Module): DbProperties? {
        val driverClass = findEmbeddedDriver(module) ?: return null
        return DbProperties.createFromDriverClass(driverClass)
    }

    private fun findEmbeddedDriver(module: Module): String? {
        // Types with no driver class are skipped; the first driver class that resolves on the
        // module's runtime classpath wins.
        for (dbType in embeddedDtTypes.keys) {
            val driverClass = dbType.driverClass ?: continue
            if (HProjectUtils.isClassAvailableInRuntime(module, driverClass)) {
                return driverClass
            }
        }
        return null
    }

    internal fun isDataSourceBean(method: PsiMethod) : Boolean {
        // Cached per method; an unresolvable or non-class return type counts as not a DataSource.
        // The @Bean annotation is not checked here, so callers filter for it first, as
        // getDataSourceBeanMethodsSequence does.
        return method.cachedValue {
            val pc = (method.returnType as? PsiClassType)?.resolve()
            return@cachedValue pc != null && InheritanceUtil.isInheritor(pc,
                    "javax.sql.DataSource")
        }
    }

    private class DataSourceBeanMethod(
            val method: PsiMethod,
            val dataSourceName: String,
            val dataSourcePrefix: String?
    )

    companion object {
        fun getInstance(project: Project) = project.service<SpringDataSourceManager>()

        private fun getDataSourceBeanMethods(configurationClass: PsiClass) : List<DataSourceBeanMethod> =
                CachedValuesManager.getCachedValue(configurationClass) {
                    val dataSourceMethods = configurationClass.allMethods.mapNotNull {
                        tryToBeanMethod(it)
                    }
                    CachedValueProvider.Result
                            .create(dataSourceMethods, configurationClass.navigationElement)
                }

        private fun tryToBeanMethod(method: PsiMethod): DataSourceBeanMethod? {
            if (!method.hasAnnotation("org.springframework.context.annotation.Bean")) {
                return null
            }

            val type = method.returnType as? PsiClassType
            val pc = type?.resolve()
            if (pc == null || !InheritanceUtil.isInheritor(pc, "javax.sql.DataSource")) {
                return null
            }

            // The bean name is always the method name; attributes of @Bean are not read.
            val name = method.name
            return DataSourceBeanMethod(method, name, method.getConfigurationPropertiesPrefix())
        }

        internal fun PsiMethod.getConfigurationPropertiesPrefix(): String? {
            val annotation = getAnnotation("org.springframework.boot.context.properties.ConfigurationProperties")
                    ?: return null
            // Tries the unnamed attribute, then value, then prefix, and returns the first one
            // declared as a string, or null when none is.
            return AnnotationUtil.getDeclaredStringAttributeValue(annotation, null)
                    ?: AnnotationUtil.getDeclaredStringAttributeValue(annotation, "value")
                    ?: AnnotationUtil.getDeclaredStringAttributeValue(annotation, "prefix")
        }
    }
}
