/*
 * Inspector model for the exposure settings of one actuator channel, web or JMX, in a property
 * source. Its table shows a base-path row and an "Exposed Endpoints" group with one row per
 * included endpoint, each addressed by index. Adding goes through ExposeEndpointAction and
 * removing goes through ActuatorService; both are handed refreshHandler.
 */
package com.telsaria.ampsbb.inspector.impl.properties.actuators

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel.InfoPresentation
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.impl.properties.actuators.item.EndpointBasePathItem
import com.telsaria.ampsbb.inspector.impl.properties.actuators.item.ExposedActuatorItem
import com.telsaria.ampsbb.settings.actuators.EndpointDeclaration
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiElement

class ActuatorEndpointsModel(
        val propertySource: PropertySource,
        val type: ActuatorEndpointType
) : SpringInspectorModel {

    private val property: SpringProperty?
        get() {
            val prefix = "management.endpoints.$type"
            return propertySource.properties.firstOrNull {
                it.key.startsWith(prefix)
            }
        }

    /**
     * ActuatorService is asked again on every read, so the list reflects edits made since the
     * table was built. The list is empty when the source has no file.
     */
    val includedEndpoints: List<EndpointDeclaration>
        get() {
            val project = propertySource.file?.project ?: return emptyList()
            val actuatorService = ActuatorService.getInstance(project)

            return actuatorService.getIncludedEndpoints(type, propertySource)
        }

    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> = buildPTableItems {
        val project = propertySource.file?.project ?: return@buildPTableItems
        val actuatorService = ActuatorService.getInstance(project)

        item(EndpointBasePathItem(project, this@ActuatorEndpointsModel))

        group("Exposed Endpoints") {
            withCreateAction(ExposeEndpointAction(this@ActuatorEndpointsModel, refreshHandler))
            // The removed row's index is looked up in a freshly computed list, so rows must keep
            // the same order as includedEndpoints. The change runs inside a write command, and
            // then refreshHandler rebuilds the rows.
            withRemoveAction {
                WriteCommandAction.runWriteCommandAction(project) {
                    actuatorService.setExposed(includedEndpoints[it].id, type, false, propertySource)
                }

                refreshHandler()
            }

            includedEndpoints.indices.forEach {
                item(ExposedActuatorItem(this@ActuatorEndpointsModel, it))
            }
        }
    }

    override fun getPsiElement(): PsiElement? =
        property?.psiElement

    override fun getPresentation(): InfoPresentation {
        return InfoPresentation(type.name, "Actuator Endpoints", psiElement?.getIcon(0))
    }
}
