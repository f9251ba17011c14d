@file:JvmName("PropertyResolverServiceKt")

package com.telsaria.ampsbb.properties.resolver

import com.intellij.openapi.util.TextRange

fun String.propertiesWithDefaultPatterns(): List<PropertyKeyValue> {
    val matcher = PropertyResolverService.PROPERTIES_PATTERN.matcher(this)
    val properties = mutableListOf<PropertyKeyValue>()

    while (matcher.find()) {
        val propertyKey = matcher.group(1)
        // Drops the leading colon, so "${k:}" gives an empty default and "${k}" gives null.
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
