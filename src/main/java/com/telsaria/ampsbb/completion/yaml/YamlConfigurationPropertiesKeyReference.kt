/*
 * Builds the key reference of a YAML key-value, with its text range measured relative to the
 * key-value.
 */
package com.telsaria.ampsbb.completion.yaml

import com.telsaria.ampsbb.properties.reference.ConfigurationPropertiesKeyReference
import com.intellij.openapi.util.TextRange
import org.jetbrains.yaml.psi.YAMLKeyValue

/**
 * The key of a YAML key-value referring to the declaration of its configuration property; the
 * range covers the key only, the property is looked up by the full dotted key.
 */
class YamlConfigurationPropertiesKeyReference(keyValue: YAMLKeyValue, propertyKey: String) :
    ConfigurationPropertiesKeyReference<YAMLKeyValue>(keyValue, keyRange(keyValue), propertyKey)

/**
 * Without a key element the range spans the whole key-value. Otherwise it starts at the key's
 * offset within its parent and covers the key's length.
 */
private fun keyRange(keyValue: YAMLKeyValue): TextRange {
    val key = keyValue.key ?: return TextRange(0, keyValue.textLength)
    return TextRange.from(key.startOffsetInParent, key.textLength)
}
