/*
 * Provides the project-wide property-source operations: loading a module's sources through
 * SpringPropertiesConfiguration, finding or creating the default "application" source, and
 * re-sorting a source's entries. Loaded lists are cached per module and test flag, and dropped
 * whenever any PSI changes. Default lookup calls getPropertySources directly, so it bypasses that
 * cache and never sees test sources. Sorting and file creation both run inside write command
 * actions, because they modify PSI.
 */
package com.telsaria.ampsbb.properties.impl

import com.telsaria.ampintellij.CacheKeyStore
import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.properties.PropertySorterProvider
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.impl.PropertiesFileSource
import com.telsaria.ampjpb.backend.props.SpringPropertiesConfiguration
import com.intellij.lang.properties.psi.PropertiesFile
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker

class PropertiesManagerImpl(
    private val project: Project
) : UserDataHolderBase(), PropertiesManager {
    /**
     * Obtained once at construction from the owning project and reused for every cached lookup in
     * loadPropertySources.
     */
    private val cachedValuesManager: CachedValuesManager

    init {
        cachedValuesManager = CachedValuesManager.getManager(project)
    }

    /**
     * Groups the properties, strips every comment, then deletes and recreates each property group
     * by group, so comments end up only at group heads.
     */
    override fun sortProperties(propertySource: PropertySource) {
        WriteCommandAction.writeCommandAction(project).withName("Sort Properties").run<Throwable> {
            val properties = PropertySorterProvider.groupProperties(propertySource, project)
            propertySource.deleteAllComments()
            // Groups are visited in descending order of their own comparison; iterationNumber is 0
            // only for the first group visited.
            properties.values.sortedDescending().forEachIndexed { iterationNumber, prop ->
                var commentSet = false
                prop.properties.forEach {
                    val key = it.key
                    val value = it.value
                    it.delete()
                    // The group comment goes on the first property whose creation returns
                    // non-null; if every creation in a group returns null, that group gets no
                    // comment.
                    propertySource.createProperty(key, value)?.let {
                        if (!commentSet) {
                            commentSet = true
                            // Sorter marker comments (any starting with
                            // "PrefixPropertySorter#EMPTY", or exactly "SBB-UNSORTED") are written
                            // as an empty comment rather than shown as text.
                            val comment = if (!prop.comment.startsWith("PrefixPropertySorter#EMPTY") && prop.comment != "SBB-UNSORTED") prop.comment else ""
                            // The last argument is false only for the first group, and true for
                            // every later one.
                            propertySource.addComment(comment, it, iterationNumber != 0)
                        }
                    }
                }
            }
        }
    }

    override fun getOrCreateDefaultPropertySource(module: Module): PropertySource {
        return getDefaultPropertySource(module) ?: createDefaultPropertySource(module)
    }

    override fun loadPropertySources(module: Module, includeTests: Boolean): List<PropertySource> {
        // Key text joins the module name, the flag and a suffix, for example "core" with true
        // gives "coretrueloadPropertySources", so test and non-test lists are cached separately.
        val cacheKey = CacheKeyStore.getInstance(project).getKey<CachedValue<List<PropertySource>>>(module.name + "" + includeTests + "loadPropertySources")
        // The provider is re-run after any PSI modification in the project; the final false
        // argument is the cache manager's track-value flag.
        return cachedValuesManager.getCachedValue(module, cacheKey, {
            val propertySources = getPropertySources(module, includeTests)
            CachedValueProvider.Result.create<List<PropertySource>>(
                    propertySources, PsiModificationTracker.getInstance(project))
        }, false) as List<PropertySource>
    }

    override fun getDefaultPropertySource(module: Module): PropertySource? {
        val propertySources = getPropertySources(module, false)
        val propertySource = propertySources.stream()
            .filter { ps: PropertySource -> ps.file?.name?.startsWith(DEFAULT_APPLICATION_PROPERTY_SOURCE + ".") == true }.findFirst()
        // Falls back to the first source of any name, and returns null when the module has none.
        return propertySource.orElse(propertySources.stream().findFirst().orElse(null))
    }

    private fun createDefaultPropertySource(module: Module): PropertiesFileSource {
        // Uses the module's first resource root; a module without one makes this throw, so
        // getOrCreateDefaultPropertySource fails too.
        val resourceRoot = HModule.of(module).resourceRoots.stream()
            .findFirst().orElseThrow { RuntimeException("Unable to find resource root") }
        val propertiesFile = WriteCommandAction.writeCommandAction(project)
            .withName("Create \"$DEFAULT_APPLICATION_PROPERTY_SOURCE.properties\" File")
            .compute<PropertiesFile, RuntimeException> { resourceRoot.createFile("$DEFAULT_APPLICATION_PROPERTY_SOURCE.properties") as PropertiesFile }
        return PropertiesFileSource(propertiesFile)
    }

    protected fun getPropertySources(module: Module, includeTests: Boolean): List<PropertySource> {
        return SpringPropertiesConfiguration.getInstance(project).loadPropertySourcesFromModule(module, includeTests)
    }

    companion object {
        const val PROPERTY_SOURCE_ANNOTATION_NAME = "org.springframework.context.annotation.PropertySource"
        const val DEFAULT_APPLICATION_PROPERTY_SOURCE = "application"
    }
}
