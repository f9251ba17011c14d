/*
 * Builds a settings panel for a module's servlet container type, port and context path, with
 * values held in a property graph. Values start from the given Model. Picking a property source
 * reloads the port, context path and server type through ServerSettingsManager. Port and context
 * path edits update a live comment that shows the resulting localhost address. The port and path
 * rows are disabled while the combo box shows ServerType.Disabled, and getResultModel reads the
 * edited values back into a new Model.
 */
package com.telsaria.ampsbb.structure.configuration.server

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.settings.server.ServerSettingsManager
import com.telsaria.ampsbb.settings.server.ServerType
import com.telsaria.ampsbb.ui.createPropertySourceField
import com.telsaria.ampsbb.util.emptyText
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.options.DialogPanelUnnamedConfigurableBase
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RowsRange
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.ValidationInfoBuilder
import com.intellij.ui.layout.selectedValueMatches
import com.intellij.util.text.nullize

class ServerSettingsConfigurable(private val model: Model, val module: Module) : DialogPanelUnnamedConfigurableBase() {

    private val pg: PropertyGraph = PropertyGraph()
    /**
     * A null port becomes an empty string, so the field shows its 8080 placeholder.
     */
    private val portProp: GraphProperty<String> = pg.property(model.port?.toString() ?: "")
    private val contextPathProp: GraphProperty<String> = pg.property(model.contextPath)
    private val commentProp: GraphProperty<String> = pg.property("")
    private val propertySourceProp: GraphProperty<PropertySource?> = pg.property(model.propertySource)
    private val serverSettingsManager: ServerSettingsManager = ServerSettingsManager.getInstance(module.project)
    /**
     * Set only inside configurePanel, so reading it before the panel is built throws.
     */
    lateinit var box: ComboBox<ServerType>

    init {
        portProp.afterChange {
            updateCommentProp()
        }
        contextPathProp.afterChange {
            updateCommentProp()
        }
        // Fills the comment once at construction, because afterChange only fires on later changes.
        updateCommentProp()
    }

    override fun createPanel(): DialogPanel {
        return panel { configurePanel(this) }
    }

    fun configurePanel(panel: Panel): RowsRange {
        // The callback copies the chosen source's port, context path and server type into the
        // form; a null port or context path becomes an empty string.
        panel.createPropertySourceField(module, propertySourceProp, includeTests = false) { propertySource ->
            val settingsModel = serverSettingsManager.buildServerSettingsModel(module, propertySource)
            portProp.set(settingsModel.port?.toString() ?: "")
            contextPathProp.set(settingsModel.contextPath ?: "")
            // On init the combo box of the next row is not made yet: it takes the type from the model.
            if (::box.isInitialized) box.selectedItem = settingsModel.serverType else model.serverSelection.selected = settingsModel.serverType
        }
        panel.row("Servlet container:") {
            box = comboBox(model.serverSelection.variants.toList())
                .bindItem(model.serverSelection::selected)
                .focused()
                .component
        }

        // These rows are indented under the combo box and are enabled only while its selection is
        // not ServerType.Disabled.
        return panel.indent {
            row {
                textField().columns(8).emptyText(
                    "8080"
                ).bindText(portProp)
                    .validationOnInput {
                        validatePort(this, it.text)
                    }
                    .label("Port:")
            }
            row {
                textField().align(AlignX.FILL).emptyText(
                    "/"
                )
                    .bindText(contextPathProp)
                    .label("Context path:")
            }
            row {
                comment("").bindText(commentProp)
            }
        }.enabledIf(
            box.selectedValueMatches { serverType ->
                serverType != ServerType.Disabled
            }
        )
    }

    private fun validatePort(builder: ValidationInfoBuilder, text: String): ValidationInfo? {
        val trimmedText = text.trim()

        // Blank input passes, which gives a null port in getResultModel and 8080 in the comment.
        if (trimmedText.isEmpty()) return null

        val num = trimmedText.toIntOrNull()

        if (num == null) {
            return builder.warning("The value must be numeric")
        } else {
            // For example, "0" and "70000" give the range warning, while "8081" passes.
            val portRange = 1..65535
            if (num !in portRange) {
                return builder.warning("The value must be between ${portRange.first} and ${portRange.last}")
            }
        }

        return null
    }

    fun getResultModel(): Model {
        // Keeps the same Selection instance. A blank or non-numeric port becomes null, so " 9090 "
        // gives 9090 and "abc" gives null. The context path is not trimmed.
        return Model(model.serverSelection, portProp.get().trim().nullize(true)?.toIntOrNull(), contextPathProp.get(), propertySourceProp.get())
    }

    private fun updateCommentProp() {
        val port: Int? = portProp.get().trim().toIntOrNull()
        val contextPath = contextPathProp.get()
        val text = createCommentText(port, contextPath)
        commentProp.set(text)
    }

    private fun createCommentText(port: Int?, contextPath: String): String {
        val contextPathPart = contextPath.removePrefix("/")
        // One leading slash is dropped so it is not doubled: a null port with "/api" gives
        // "Application path: localhost:8080/api".
        return "Application path: localhost:${port ?: 8080}/${contextPathPart}"
    }

    /**
     * serverSelection is mutable so the combo box binding can write the chosen type back into it.
     */
    data class Model(var serverSelection: Selection<ServerType>, var port: Int?, var contextPath: String, val propertySource: PropertySource?)
}
