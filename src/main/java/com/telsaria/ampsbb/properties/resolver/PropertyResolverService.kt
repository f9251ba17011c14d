/*
 * Gathers Spring-style properties from the enabled resolver extensions and expands
 * "${key:default}" placeholders in property values. The lookup methods cache their results on the
 * module, or on the project when the module is null, and recompute them after any PSI
 * modification. The string extension at the end parses placeholders. resolvePropertyValue calls
 * findProperties for each placeholder and recurses into the value it finds, sharing one set of
 * keys already seen along the chain.
 */
package com.telsaria.ampsbb.properties.resolver

import com.telsaria.ampintellij.CacheKeyStore
import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.properties.PropertyUtils
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import java.util.regex.Pattern
import org.jetbrains.uast.UExpression
import com.intellij.openapi.util.TextRange

@Service(Service.Level.PROJECT)
class PropertyResolverService(val project: Project) {

    private val cacheManager: CachedValuesManager = CachedValuesManager.getManager(project)

    companion object {
        // Group 1 is the key, group 2 the optional ":default" part, kept with its leading colon.
        // For "${a.b:x}" the key is "a.b" and group 2 is ":x". Note that the class A-z also admits
        // the characters between 'Z' and 'a'. The default ends at the first closing brace that is not
        // part of a placeholder nested in it (up to two levels deep).
        val PROPERTIES_PATTERN = Pattern.compile("\\$\\{([.A-z\\d_-]+)(:(?:\\$\\{(?:\\$\\{[^}]*}|[^}])*}|[^}])*)?\\s*}")

        /**
         * @return the PropertyResolverService instance for the project
         */
        fun getInstance(project: Project): PropertyResolverService = project.service()
    }

    fun collectProperties(module: Module?): List<SpringProperty> {
        // A null module yields a key starting with "null.", so project-wide results get their own
        // cache entry.
        val key = CacheKeyStore.getInstance(project).getKey<CachedValue<List<SpringProperty>>>("${module?.name}.resolvedProperties")
        return cacheManager.getCachedValue(module ?: project, key, {
            val properties = mutableMapOf<String, SpringProperty>()
            // Later resolvers overwrite earlier ones that report the same key, so resolver order
            // decides which property wins.
            PropertyResolverEp.resolvers(project).filter { it.isEnabled(module) }.forEach {
                it.properties(module).forEach { springProperty ->
                    properties[springProperty.key] = springProperty
                }
            }

            val sortedProperties = properties.values
                    .sortedBy { it.key }
            // The list is rebuilt after any PSI change anywhere in the project.
            CachedValueProvider.Result.create(sortedProperties, PsiModificationTracker.MODIFICATION_COUNT)
        }, false)
    }

    fun findProperties(module: Module?, key: String): List<SpringProperty> {
        // The key joins the module name and the property key, so each module and key pair is
        // cached on its own.
        val cacheKey = CacheKeyStore.getInstance(project).getKey<CachedValue<List<SpringProperty>>>("${module?.name}.$key")
        return cacheManager.getCachedValue(module ?: project, cacheKey, {
            // Matches from all enabled resolvers are concatenated with no de-duplication, so one
            // key can return several properties.
            val value = PropertyResolverEp.resolvers(project).filter { it.isEnabled(module) }.flatMap { it.findProperties(module, key) }
            CachedValueProvider.Result.create(value, PsiModificationTracker.MODIFICATION_COUNT)
        }, false)
    }

    /**
     * Finds the valid properties referenced by each placeholder in the element's value
     */
    fun resolvedPropertiesFromElement(element: PsiElement): List<Pair<PropertyKeyValue, List<SpringProperty>>> {
        return element.cachedValue {
            val value = PropertyUtils.value(element) ?: return@cachedValue emptyList<Pair<PropertyKeyValue, List<SpringProperty>>>()
            // Each placeholder is paired only with the found properties whose isValid is true.
            value.propertiesWithDefaultPatterns()
                    .map { keyValue -> keyValue to findProperties(element.module(), keyValue.key).filter { it.isValid } }
        }
    }

    fun extractReferenceProperties(element: PsiElement): List<PropertyKeyValue> {
        val value = PropertyUtils.value(element) ?: return emptyList()
        return value.propertiesWithDefaultPatterns()
    }

    fun extractReferenceProperties(uExpression: UExpression): List<PropertyKeyValue> {
        val value = PropertyUtils.value(uExpression) ?: return emptyList()
        return value.propertiesWithDefaultPatterns()
    }

    /**
     * Resolves properties from own spring property value
     */
    fun resolvePropertyValue(property: SpringProperty, module: Module? = property.psiElement?.module(), processedValues: MutableSet<String> = mutableSetOf()): String {
        return resolvePropertyValue(property.value, module, processedValues)
    }

    fun resolvePropertyValue(value: String, module: Module?, processedValues: MutableSet<String> = mutableSetOf()): String {
        var resolvedValue = value
        for (keyValue in resolvedValue.propertiesWithDefaultPatterns()) {
            val properties = findProperties(module, keyValue.key)
            // A value is taken only when exactly one property matches. No match or several matches
            // fall back to the default, and with no default the placeholder text stays unchanged.
            val propertyValue = if (properties.isNotEmpty() && properties.size <= 1) {
                val first = properties.first()
                // add returns false for a key already on this chain, which stops cycles. Resolving
                // "${a}" with a=${b} and b=${a} adds a, then adds b, then meets a again and
                // substitutes "a", so the result is "a".
                if (processedValues.add(first.key)) resolvePropertyValue(first, module, processedValues) else first.key
            } else {
                // The default is resolved with a fresh set, so keys seen in the outer chain do not
                // block it.
                keyValue.defaultValue?.let { resolvePropertyValue(it, module) }
                        ?: keyValue.propertyDeclaration
            }
            // replace swaps every occurrence of the same placeholder text, so a repeated
            // placeholder only needs to be resolved once.
            resolvedValue = resolvedValue.replace(keyValue.propertyDeclaration, propertyValue)
        }
        return resolvedValue
    }

    fun findAndResolveProperty(module: Module?, key: String): String? {
        val propertyList = findProperties(module, key)
        return resolveProperty(propertyList, module)
    }

    fun findAndResolveProperty(module: Module?, key: String, propertySource: PropertySource): String? {
        // The key is looked up only in the given source and does not go through the resolvers.
        // Nested placeholders in its value still resolve through findProperties.
        val property = propertySource.findProperty(key) ?: return null
        return resolvePropertyValue(property, module)
    }

    private fun resolveProperty(propertyList: List<SpringProperty>, module: Module?): String? {
        // This uses the same single-match rule as resolvePropertyValue. An ambiguous or missing
        // key yields null.
        return if (propertyList.isNotEmpty() && propertyList.size <= 1) resolvePropertyValue(propertyList[0], module) else null
    }
}

fun String.propertiesWithDefaultPatterns(): List<PropertyKeyValue> {
    val matcher = PropertyResolverService.PROPERTIES_PATTERN.matcher(this)
    val properties = mutableListOf<PropertyKeyValue>()

    while (matcher.find()) {
        val propertyKey = matcher.group(1)
        // This drops the leading colon, so "${a.b:x}" gives "x". Without a default, group 2 is
        // null and so is the default.
        val defaultValuePart = matcher.group(2)?.substring(1)
        val propertyDeclaration = matcher.group()
        val propertyKeyValue = PropertyKeyValue(
                propertyDeclaration,
                propertyKey,
                defaultValuePart,
                TextRange(matcher.start(1), matcher.end(1)),
                TextRange(matcher.start(), matcher.end())
        )
        properties += propertyKeyValue
    }
    return properties
}
