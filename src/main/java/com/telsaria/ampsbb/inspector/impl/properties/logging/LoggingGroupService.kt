/*
 * Project-level service that finds the logging groups declared in a property source.
 */
package com.telsaria.ampsbb.inspector.impl.properties.logging

import com.telsaria.ampintellij.properties.PropertySource
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class LoggingGroupService(
        private val project: Project
) {
    /**
     * Wraps each property whose key starts with the group prefix in a LoggingGroupPsi; an empty
     * source gives an empty list.
     */
    fun loadLoggingGroups(propertySource: PropertySource): List<LoggingGroupPsi> =
            propertySource.properties
                    .filter { it.key.startsWith(LoggingGroup.GROUP_PREFIX) }
                    .map { LoggingGroupPsi(it) }

    companion object {
        fun getInstance(project: Project): LoggingGroupService = project.service()
    }
}
