/*
 * Checkbox row showing whether one endpoint is enabled in the model's property source; reads run
 * under a read action and toggles are written through ActuatorService inside a write command.
 */
package com.telsaria.ampsbb.inspector.impl.properties.actuators.item

import com.telsaria.ampsbb.inspector.impl.properties.actuators.ActuatorEndpointModel
import com.telsaria.ampsbb.inspector.impl.properties.actuators.ActuatorService
import com.telsaria.ampsbb.inspector.items.BooleanPTableItem
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction

class EndpointEnabledItem(model: ActuatorEndpointModel) : BooleanPTableItem<ActuatorEndpointModel>(model) {

    /**
     * No project is passed to this constructor, so the project here is the one inherited from the
     * base item; it is resolved on first read or write.
     */
    private val actuatorService by lazy { ActuatorService.getInstance(project) }

    override fun getName(): String =
        "Enabled"

    override fun doGetValue(): Boolean {
        val endpointModel = model as ActuatorEndpointModel
        return runReadAction { actuatorService.isEndpointEnabled(endpointModel.endpoint.id, endpointModel.propertySource) }
    }

    /**
     * The new checkbox state is passed straight to setEnabled for the model's endpoint id.
     */
    override fun setValue_(value: Boolean) {
        val endpointModel = model as ActuatorEndpointModel
        WriteCommandAction.runWriteCommandAction(project,
            Runnable { actuatorService.setEnabled(endpointModel.endpoint.id, value, endpointModel.propertySource) })
    }
}
