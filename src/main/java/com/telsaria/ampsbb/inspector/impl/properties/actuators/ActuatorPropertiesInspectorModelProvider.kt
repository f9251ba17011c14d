/*
 * Picks an inspector model for the selected Spring property by its key prefix: web or jmx exposure
 * keys get an endpoints model for that endpoint type, and per-endpoint keys get a single-endpoint
 * model. Any other key, or a property with no source, yields null.
 */
package com.telsaria.ampsbb.inspector.impl.properties.actuators

import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.impl.properties.PropertiesInspectorModelProvider
import com.telsaria.ampsbb.settings.actuators.ActuatorEndpointsRegistry
import com.telsaria.ampsbb.settings.actuators.EndpointDeclaration
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiFile

class ActuatorPropertiesInspectorModelProvider : PropertiesInspectorModelProvider() {
    override fun buildModel(psiFile: PsiFile, selectedProperty: SpringProperty): SpringInspectorModel? {
        val key = selectedProperty.key
        val propertySource = selectedProperty.source ?: return null
        if (key.startsWith("management.endpoints.web")) {
            return ActuatorEndpointsModel(propertySource, ActuatorEndpointType.web)
        }
        if (key.startsWith("management.endpoints.jmx")) {
            return ActuatorEndpointsModel(propertySource, ActuatorEndpointType.jmx)
        }
        // Keys under "management.endpoints." never match here, because the character after
        // "endpoint" in them is "s", not a dot.
        if (key.startsWith("management.endpoint.")) {
            // The id is the first segment after the prefix, so
            // "management.endpoint.health.show-details" gives "health".
            val id = key.removePrefix("management.endpoint.").split(".").first()
            val module = ModuleUtilCore.findModuleForFile(propertySource.file)
            // If the file has no module, or the registry has no entry with this id, a declaration
            // is built from the bare id so the model still opens.
            val endpoint =module?.let { module ->
                ActuatorEndpointsRegistry.loadAvailableEndpoints(module).firstOrNull { it.id == id }
            } ?: createUnknownEndpoint(
                id
            )
            return ActuatorEndpointModel(endpoint, propertySource)
        }
        return null
    }

    private fun createUnknownEndpoint(id: String): EndpointDeclaration {
        return EndpointDeclaration(id, id)
    }
}
