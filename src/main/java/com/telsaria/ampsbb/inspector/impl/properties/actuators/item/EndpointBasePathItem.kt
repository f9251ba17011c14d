/*
 * Table row that reads and edits the actuator base path stored in the model's property source,
 * reading under a read action and writing inside a write command through the project's
 * ActuatorService.
 */
package com.telsaria.ampsbb.inspector.impl.properties.actuators.item

import com.telsaria.ampsbb.inspector.impl.properties.actuators.ActuatorEndpointsModel
import com.telsaria.ampsbb.inspector.impl.properties.actuators.ActuatorService
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project

class EndpointBasePathItem(project: Project, model: ActuatorEndpointsModel) :
    SpringInspectorModelItem<ActuatorEndpointsModel, String>(model) {

    /**
     * Looked up on first use by a getter or setter, not at construction.
     */
    private val actuatorService by lazy { ActuatorService.getInstance(project) }

    override fun getName(): String
        = SpringBundle.message("base.path")

    override fun setValue_(value: String) {
        WriteCommandAction.runWriteCommandAction(project,
            Runnable { actuatorService.setBasePath(value, model.propertySource) })
    }

    override fun doGetValue(): String? {
        return runReadAction { actuatorService.getBasePath(model.propertySource) }
    }

    /**
     * Returned as the row's prompt text.
     */
    override val inputPrompt: String? get() {
        return "/actuator"
    }
}
