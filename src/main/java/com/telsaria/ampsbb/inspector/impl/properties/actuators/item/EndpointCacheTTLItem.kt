/*
 * Editable string row for one endpoint's cache TTL, keyed by the model's endpoint id and stored in
 * its property source through ActuatorService.
 */
package com.telsaria.ampsbb.inspector.impl.properties.actuators.item

import com.telsaria.ampsbb.inspector.impl.properties.actuators.ActuatorEndpointModel
import com.telsaria.ampsbb.inspector.impl.properties.actuators.ActuatorService
import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project

class EndpointCacheTTLItem(project: Project, model: ActuatorEndpointModel) : StringPTableItem<ActuatorEndpointModel>(model) {

    private val actuatorService by lazy { ActuatorService.getInstance(project) }

    override fun getName(): String
        = "Cache TTL"

    /**
     * The service lookup runs under a read action, and the string it returns is the row's value.
     */
    override fun doGetValue(): String {
        return runReadAction { actuatorService.getCacheTTL(model.endpoint.id, model.propertySource) }
    }

    /**
     * The change goes through a write command, so it lands as a single undoable step.
     */
    override fun setValue_(value: String) {
        WriteCommandAction.runWriteCommandAction(project,
                Runnable { actuatorService.setCacheTTL(model.endpoint.id, value, model.propertySource) })
    }
}
