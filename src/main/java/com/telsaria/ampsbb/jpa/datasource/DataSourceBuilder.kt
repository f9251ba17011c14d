/*
 * Builds a SpringDataSource from the url, username and password properties found under one prefix
 * in a single property source. Each value is kept in two DbProperties objects: one with the value
 * resolved through PropertyResolverService and one with the raw text as written. These go into the
 * data source as dbProperties and originalDbProperties. Without a prefix or a url property, no
 * data source is built.
 */
package com.telsaria.ampsbb.jpa.datasource

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampsbb.properties.resolver.PropertyResolverService
import com.intellij.openapi.components.serviceNotFoundError
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiMethod

internal class DataSourceBuilder(
        private val module: Module,
        private val dataSourceName: String,
        private val dataSourcePrefix: String?,
        private val dsBeanMethod: PsiMethod?,
        private val propertySource: PropertySource
) {

    private val project = module.project

    /**
     * The service is looked up on each access, and a missing service throws instead of yielding
     * null.
     */
    private val propertyResolverService
        get() = project.getService(PropertyResolverService::class.java)
                ?: throw serviceNotFoundError(project, PropertyResolverService::class.java)

    fun build(): SpringDataSource? {
        // Only the url is required; a missing username or password just leaves those fields unset.
        val urlProperty = findProperty("url") ?: return null
        val resolvedDbProperties = DbProperties.create(urlProperty.resolve())
        val originalDbProperties = DbProperties.create(urlProperty.value)
        assignResolvedAndOriginalPropertyValues("url", DbProperties::setUrl, resolvedDbProperties, originalDbProperties)
        assignResolvedAndOriginalPropertyValues("username", DbProperties::setUser, resolvedDbProperties, originalDbProperties)
        assignResolvedAndOriginalPropertyValues("password", DbProperties::setPassword, resolvedDbProperties, originalDbProperties)
        // The empty-string fallback is not reached in practice, since getting past the url check
        // needs a non-null prefix.
        val dataSource = SpringDataSource(dataSourceName, module, dataSourcePrefix
                ?: "", dsBeanMethod, propertySource = propertySource, originalDbProperties = originalDbProperties)
        dataSource.dbProperties = resolvedDbProperties
        return dataSource
    }

    private fun assignResolvedAndOriginalPropertyValues(
            key: String,
            setProperty: DbProperties.(String) -> Unit,
            resolvedDbProperties: DbProperties,
            originalDbProperties: DbProperties
    ) {
        val property = findProperty(key) ?: return
        val resolved = property.resolve()
        // A blank resolved value is not written, so the resolved set keeps what it already held,
        // while the original set below always takes the raw text.
        if (resolved.isNotBlank()) {
            resolvedDbProperties.setProperty(resolved)
        }
        originalDbProperties.setProperty(property.value)
    }

    private fun findProperty(name: String): SpringProperty? {
        // With no prefix, no key can be formed, so every property counts as missing.
        if (dataSourcePrefix == null) return null
        // Keys are the prefix and name joined by a dot, for example "spring.datasource" and "url"
        // give "spring.datasource.url".
        return propertySource.findProperty("$dataSourcePrefix.$name")
    }

    private fun SpringProperty.resolve(): String = propertyResolverService.resolvePropertyValue(this, module)

}
