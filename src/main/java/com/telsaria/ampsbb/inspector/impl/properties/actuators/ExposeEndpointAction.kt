/*
 * Offers an "add" action that lists the actuator endpoints declared for the module owning the
 * model's property file and shows them in a popup. Once one is picked, it marks that endpoint
 * exposed for the model's endpoint type and enabled, both inside one write command, then calls the
 * refresh callback. The endpoint list is fully loaded through slowOrNonBlocking before the popup
 * is built, and the popup only acts back through onChosen.
 */
package com.telsaria.ampsbb.inspector.impl.properties.actuators

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.inspector.items.CreateAction
import com.telsaria.ampsbb.settings.actuators.ActuatorEndpointsRegistry
import com.telsaria.ampsbb.settings.actuators.EndpointDeclaration
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.openapi.util.Computable
import com.intellij.ui.awt.RelativePoint

class ExposeEndpointAction(private val model: ActuatorEndpointsModel, private val refreshHandler: () -> Unit) : CreateAction {
    override val title: String = "add"

    /**
     * Read through the model on every access, so the action always uses the source and type the
     * model holds at that moment.
     */
    private val propertySource: PropertySource
        get() = model.propertySource

    private val type: ActuatorEndpointType
        get() = model.type

    override fun create(actionPoint: RelativePoint) {
        val module = ModuleUtilCore.findModuleForFile(propertySource.file)
        // A file outside any module gives an empty list, so the popup still opens but offers no
        // entries.
        val availableEndpoints: List<EndpointDeclaration> = if (module != null)
            slowOrNonBlocking(Computable {
                // endpoints that are not JMX-applicable are hidden for the JMX type
                ActuatorEndpointsRegistry.loadAvailableEndpoints(module)
                        .filter { it.jmxApplicable || type != ActuatorEndpointType.jmx }
            })
        else
            emptyList()

        val popupStep = object : BaseListPopupStep<EndpointDeclaration>("Endpoint", availableEndpoints) {
            override fun getTextFor(value: EndpointDeclaration) = value.title
            // Returns FINAL_CHOICE even when nothing was selected, closing the popup; the refresh
            // callback runs only after a selection led to addEndpoint.
            override fun onChosen(selectedValue: EndpointDeclaration?, finalChoice: Boolean): PopupStep<*>? {
                if (selectedValue != null) {
                    addEndpoint(selectedValue)
                    refreshHandler()
                }
                return FINAL_CHOICE
            }
        }

        JBPopupFactory.getInstance()
                .createListPopup(popupStep)
                .show(actionPoint)
    }

    private fun addEndpoint(selectedValue: EndpointDeclaration) {
        // Without a file there is no project to run the write command in, so the choice is dropped
        // silently.
        val project = propertySource.file?.project ?: return
        WriteCommandAction.runWriteCommandAction(project, Runnable {
            val actuatorService = ActuatorService.getInstance(project)
            actuatorService.setExposed(selectedValue.id, type, true, propertySource)
            actuatorService.setEnabled(selectedValue.id, true, propertySource)
        })
    }
}
