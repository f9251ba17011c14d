/*
 * Inspector model for one actuator endpoint declared in a property source. Its table holds four
 * rows in a fixed order: an enabled row, one exposure row for web, one for JMX, and a cache
 * time-to-live row. Each row is built with a reference back to this model.
 */
package com.telsaria.ampsbb.inspector.impl.properties.actuators

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel.InfoPresentation
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.impl.properties.actuators.item.EndpointCacheTTLItem
import com.telsaria.ampsbb.inspector.impl.properties.actuators.item.EndpointEnabledItem
import com.telsaria.ampsbb.inspector.impl.properties.actuators.item.EndpointExposeItem
import com.telsaria.ampsbb.settings.actuators.EndpointDeclaration
import com.intellij.psi.PsiElement

class ActuatorEndpointModel(val endpoint: EndpointDeclaration, val propertySource: PropertySource)
    : SpringInspectorModel {

    /**
     * This is recomputed on each access. It is the first property in the source whose key begins
     * with "management.endpoint", whichever endpoint that key names, and it supplies the
     * navigation element.
     */
    private val property: SpringProperty?
        get() = propertySource.properties.firstOrNull {
            val prefix = "management.endpoint"
            it.key.startsWith(prefix)
        }

    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {

        // Without a backing file there is no project for the cache TTL row, so the table is empty.
        val project = propertySource.file?.project ?: return emptyList()

        return buildPTableItems {
            item(EndpointEnabledItem(this@ActuatorEndpointModel))

            item(EndpointExposeItem(this@ActuatorEndpointModel, ActuatorEndpointType.web))

            item(EndpointExposeItem(this@ActuatorEndpointModel, ActuatorEndpointType.jmx))

            item(EndpointCacheTTLItem(project, this@ActuatorEndpointModel))
        }
    }

    override fun getPsiElement(): PsiElement? =
        property?.psiElement

    override fun getPresentation(): InfoPresentation {
        return InfoPresentation(endpoint.title, "Actuator Endpoint", propertySource.file?.getIcon(0))
    }
}
