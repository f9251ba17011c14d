/*
 * Backs a logging group with its logging.group property in a property source. The name comes from
 * the key and the loggers from the comma-separated value. The level comes from a separate
 * logging.level entry, read and written through ProfileService.
 */
package com.telsaria.ampsbb.inspector.impl.properties.logging

import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampintellij.properties.impl.IPropertySpringProperty
import com.telsaria.ampsbb.service.ProfileService

class LoggingGroupPsi(
        val groupProperty: SpringProperty
) : LoggingGroup {

    /**
     * Resolved once, at construction. If the property has no element then, reading the level gives
     * INFO and setting it does nothing.
     */
    private val profileService = project?.let { ProfileService.getInstance(it) }

    private val propertySource get() = groupProperty.source
    private val project get() = groupProperty.psiElement?.project

    override var name: String
        get() = groupProperty.key.removePrefix(LoggingGroup.GROUP_PREFIX)
        set(value) {
            // Renames the level entry first, while name still returns the old value. For a
            // key-value property the new key keeps its prefix; otherwise only the bare value is
            // passed.
            propertySource?.findProperty(LoggingGroup.LEVEL_PREFIX + name)?.let {
                val key = if (it is IPropertySpringProperty) LoggingGroup.LEVEL_PREFIX + value else value
                propertySource?.renameProperty(LoggingGroup.LEVEL_PREFIX + name, key)
            }
            val groupKey = if (groupProperty is IPropertySpringProperty) LoggingGroup.GROUP_PREFIX + value else value
            propertySource?.renameProperty(groupProperty.key, groupKey)
        }
    override var level: LoggingLevel
        get() {
            val levelProperty = propertySource
                    ?.let {
                        profileService?.getStringPropertyValue(LoggingGroup.LEVEL_PREFIX + name, it)
                    }
            return LoggingLevel.ofPropertyValue(levelProperty)
        }
        set(value) {
            propertySource?.let {
                profileService?.setPropertyValue(
                        key = LoggingGroup.LEVEL_PREFIX + name,
                        value = value.name.lowercase(),
                        propertySource = it
                )
            }
        }
    override var loggers: List<String>
        get() = groupProperty.value.split(",").filter(String::isNotEmpty)
        set(value) {
            groupProperty.value = value.joinToString(",")
        }
}
