/*
 * Holds one parsed property reference: its declaration text, key, optional default value, and the
 * text ranges of the key and the whole property.
 */
package com.telsaria.ampsbb.properties.resolver

import com.intellij.openapi.util.TextRange

class PropertyKeyValue(val propertyDeclaration: String,
                       val key: String,
                       val defaultValue: String?,
                       val keyTextRange: TextRange,
                       val propertyTextRange: TextRange)
