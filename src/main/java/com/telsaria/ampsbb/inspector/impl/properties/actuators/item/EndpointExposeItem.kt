/*
 * Checkbox row for whether one endpoint is exposed over a single endpoint type, which is fixed per
 * instance. Reads run under a read action and writes run inside a write command, both through
 * ActuatorService.
 */
package com.telsaria.ampsbb.inspector.impl.properties.actuators.item

import com.telsaria.ampsbb.inspector.impl.properties.actuators.ActuatorEndpointModel
import com.telsaria.ampsbb.inspector.impl.properties.actuators.ActuatorEndpointType
import com.telsaria.ampsbb.inspector.impl.properties.actuators.ActuatorService
import com.telsaria.ampsbb.inspector.items.BooleanPTableItem
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import java.util.Locale

/**
 * endpointType selects both the label and which exposure setting is read and written.
 */
class EndpointExposeItem(model: ActuatorEndpointModel, private val endpointType: ActuatorEndpointType) : BooleanPTableItem<ActuatorEndpointModel>(model) {

    private val actuatorService by lazy { ActuatorService.getInstance(project) }

    /**
     * Kotlin's uppercase() uses the invariant locale, so a type named jmx gives the label "JMX
     * Exposed".
     */
    override fun getName(): String =
        "${endpointType.name.uppercase()} Exposed"

    override fun doGetValue(): Boolean {
        val endpointModel = model as ActuatorEndpointModel
        return runReadAction { actuatorService.isEndpointExposed(endpointModel.endpoint.id, endpointType, endpointModel.propertySource) }
    }

    /**
     * Only setExposed is called for this one type; the endpoint's enabled flag is left unchanged.
     */
    override fun setValue_(value: Boolean) {
        val endpointModel = model as ActuatorEndpointModel
        WriteCommandAction.runWriteCommandAction(project, Runnable {
            actuatorService.setExposed(endpointModel.endpoint.id, endpointType, value, endpointModel.propertySource)
        })
    }
}
