@file:JvmName("SpringConfigurationPropertiesSearchKt")

package com.telsaria.ampsbb.properties.configuration

import com.intellij.psi.search.GlobalSearchScope

fun SpringConfigurationPropertiesSearch.findProperty(
    scope: GlobalSearchScope, propertyName: String
): ConfigurationProperty? {
    // Returns the first match in loader order, or null when no key matches.
    return this.getAllProperties(scope).find { isTheSamePropertyKey(it, propertyName) }
}
