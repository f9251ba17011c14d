/*
 * Reads and edits Spring Boot actuator settings in one property source: endpoint exposure through
 * each type's include and exclude lists, enabled flags, cache time-to-live and the web base path.
 * Every exposure edit goes through isEndpointExposed to decide whether to change the include list,
 * change the exclude list or create one of them. Enabled flags are read and written through the
 * profile service, and both enabled and TTL writes avoid storing the default value where the code
 * can tell it is the default.
 */
package com.telsaria.ampsbb.inspector.impl.properties.actuators

import com.telsaria.ampintellij.properties.PropertyCreationPosition.LimitPosition
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampsbb.service.ProfileService
import com.telsaria.ampsbb.settings.actuators.ActuatorEndpointsRegistry
import com.telsaria.ampsbb.settings.actuators.EndpointDeclaration
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class ActuatorService(private val project: Project) {

    companion object {
        /**
         * There is one instance per project, obtained through the platform service lookup.
         */
        fun getInstance(project: Project) = project.service<ActuatorService>()
    }

    /**
     * Lazy, so the profile service is looked up only when an enabled flag is first read or
     * written.
     */
    val profileService by lazy { ProfileService.getInstance(project) }


    /**
     * An id listed in include is exposed even if it is also excluded. A "*" include exposes all
     * ids except excluded ones, and a missing include uses the type's defaultIncluded. For
     * example, include "*" with exclude "env" gives false for "env" and true for "health".
     */
    fun isEndpointExposed(id: String, endpointType: ActuatorEndpointType, propertySource: PropertySource): Boolean {
        val included = (propertySource.getPropertyValue(endpointType.includeProperty)?.split(",")
            ?: endpointType.defaultIncluded)
        val excluded = propertySource.getPropertyValue(endpointType.excludeProperty)?.split(",") ?: emptyList()
        if (included.contains(id)) {
            return true
        }
        if (included.contains("*") && !excluded.contains(id)) {
            return true
        }
        return false
    }

    fun isEndpointEnabled(id: String, propertySource: PropertySource): Boolean {
        val enablePropertyValue = profileService.getStringPropertyValue(id.getEnabledProperty(), propertySource)
        // Shutdown counts as enabled only when the value is "true"; any other endpoint counts as
        // enabled unless the value is "false", so a missing value keeps each endpoint's default.
        return when (id) {
            "shutdown" -> enablePropertyValue == "true"
            else -> enablePropertyValue != "false"
        }
    }

    fun getCacheTTL(id: String, propertySource: PropertySource): String {
        // A missing property reads as "0ms".
        return propertySource.getPropertyValue(id.getCacheTtlProperty()) ?: "0ms"
    }

    fun setEnabled(id: String, enabled: Boolean, propertySource: PropertySource) {
        // The value is null when the requested state equals the default used in isEndpointEnabled,
        // and an explicit value only when it departs from that default.
        val value = when {
            enabled -> when(id) {
                "shutdown" -> "true"
                else -> null
            }
            else -> when(id) {
                "shutdown" -> null
                else -> "false"
            }
        }
        profileService.setPropertyValue(id.getEnabledProperty(), value, propertySource)
    }

    fun setExposed(
        id: String,
        type: ActuatorEndpointType,
        exposed: Boolean,
        propertySource: PropertySource,
        writeDefault: Boolean = true
    ) {
        val exposedProperty = isEndpointExposed(id, type, propertySource)
        // With writeDefault false, nothing is edited when the current exposure already matches the
        // requested one.
        if (!writeDefault && exposedProperty == exposed) {
            return
        }
        val includeProperty = propertySource.findProperty(type.includeProperty)
        val excludeProperty = propertySource.findProperty(type.excludeProperty)
        if (exposed) {
            // The id is dropped from the excludes first, since an exclusion would block a "*"
            // include.
            excludeProperty?.removeEndpoint(id)
            if (includeProperty != null) {
                val value = includeProperty.value.trim()
                // With "*" the id is already covered once it is out of the excludes.
                if (value != "*") {
                    includeProperty.addEndpoint(id)
                }
            } else {
                // an include entry is only created when no exclusions are configured
                if (excludeProperty?.value.isNullOrBlank() && !isEndpointExposed(id, type, propertySource)) {
                    // The new include lists only this id, so later reads no longer fall back to
                    // the type's defaultIncluded.
                    propertySource.createProperty(type.includeProperty, id, LimitPosition.CorrespondingGroup)
                }
            }
        } else {
            if (includeProperty != null) {
                // If the list becomes empty, the property is deleted and exposure falls back to
                // the type's defaults, which is why exposure is checked again below.
                includeProperty.removeEndpoint(id)
                // still exposed after removal from the include list, so add it to the excludes
                if (isEndpointExposed(id, type, propertySource)) {
                    excludeProperty?.addEndpoint(id) ?: run {
                        propertySource.createProperty(type.excludeProperty, id, LimitPosition.CorrespondingGroup)
                    }
                }
            } else {
                // Without an include list, the exclusion is recorded whether or not the id was
                // among the defaults.
                excludeProperty?.addEndpoint(id) ?: run {
                    propertySource.createProperty(type.excludeProperty, id, LimitPosition.CorrespondingGroup)
                }
            }
        }
    }

    fun getIncludedEndpoints(type: ActuatorEndpointType, propertySource: PropertySource): List<EndpointDeclaration> {
        val module = ModuleUtilCore.findModuleForFile(propertySource.file) ?: return emptyList()
        val availableEndpoints = ActuatorEndpointsRegistry.loadAvailableEndpoints(module)
            .filter { jmxApplicable -> !(!jmxApplicable.jmxApplicable && type == ActuatorEndpointType.jmx) }
        val includedValue = propertySource.findProperty(type.includeProperty)?.value

        // A missing include property or "*" returns the available endpoints that isEndpointExposed
        // accepts: the type's default ones, or all less the excluded. Unknown ids are dropped and
        // duplicates removed.
        val included = if (includedValue != null && includedValue != "*") {
            // For example, "health,,foo,health" gives just the health declaration when the
            // registry has health but not foo.
            includedValue.split(",")
                .filter { it.isNotEmpty() }
                .mapNotNull { endpoint -> availableEndpoints.firstOrNull { it.id == endpoint } }
                .distinct()
        } else {
            availableEndpoints.filter { isEndpointExposed(it.id, type, propertySource) }
        }
        return included
    }

    fun setCacheTTL(id: String, cacheTTL: String, propertySource: PropertySource) {
        val property = propertySource.findProperty(id.getCacheTtlProperty())
        // An existing property is overwritten even with "0ms"; a missing one is created only for a
        // TTL other than the "0ms" default.
        if (property != null) {
            property.value = cacheTTL
        } else if (cacheTTL != "0ms") {
            propertySource.setProperty(id.getCacheTtlProperty(), cacheTTL, LimitPosition.CorrespondingGroup)
        }
    }

    fun getBasePath(propertySource: PropertySource): String? {
        return propertySource.getPropertyValue("management.endpoints.web.base-path")
    }

    fun setBasePath(basePath: String, propertySource: PropertySource) {
        // "actuator" becomes "/actuator", while an empty or already-slashed path is kept as is.
        val correctBasePath = if (!basePath.startsWith("/") && basePath.isNotEmpty()) "/${basePath}" else basePath
        propertySource.setProperty(
            "management.endpoints.web.base-path",
            correctBasePath,
            LimitPosition.CorrespondingGroup
        )
    }

    private fun SpringProperty.addEndpoint(id: String) {
        // Empty segments from an empty value or stray commas are dropped, and distinct keeps the
        // first order, so a new id ends up last.
        val endpoints = value.split(",").filter { it != "" }
        value = (endpoints + setOf(id)).distinct().joinToString(",")
    }

    private fun SpringProperty.removeEndpoint(id: String) {
        val endpoints = value.split(",").filter { it != "" }
        val newValue = (endpoints - setOf(id)).distinct().joinToString(",")
        value = newValue
        // An emptied list deletes the property rather than leaving an empty value behind.
        if (newValue.isBlank()) {
            this.delete()
        }
    }

    /**
     * For example, "health" maps to "management.endpoint.health.enabled".
     */
    private fun String.getEnabledProperty() = "management.endpoint.${this}.enabled"
    private fun String.getCacheTtlProperty() = "management.endpoint.${this}.cache.time-to-live"
}
