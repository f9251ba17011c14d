/*
 * Shows a yes/no confirmation with a "do not show again" checkbox bound to an observable property.
 * Committing writes the checkbox state to the application-level PropertiesComponent under
 * DO_NOT_SHOW_PROPERTY.
 */
package com.telsaria.ampsbb.palette

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

/**
 * Asks for confirmation before editing the settings of the given property source.
 */
class OverridePropertiesDialog(project: Project, val propertySource: PropertySource) : HDialogWrapper(project) {
    private val graph = PropertyGraph()
/**
 * Starts unchecked; on OK the value is stored under DO_NOT_SHOW_PROPERTY.
 */
private val doNotShow: GraphProperty<Boolean> = graph.lazyProperty { false }

    init {
        // Runs after the property fields above are set, because building the center panel binds
        // the checkbox to doNotShow.
        init()
    }

    override fun createCenterPanel(): JComponent? = panel {
        row { label("You are about to edit current settings. You you want to continue?") }
        // bindSelected keeps doNotShow in step with the checkbox in both directions.
        row { checkBox("Do not show this dialog again").bindSelected(doNotShow) }
    }

    override fun commit() {
        // Stores the current checkbox value, whether true or false.
        PropertiesComponent.getInstance().setValue(DO_NOT_SHOW_PROPERTY, doNotShow.get())
    }

    companion object {
        const val DO_NOT_SHOW_PROPERTY = "OverridePropertiesDialog.doNotShow"
    }
}
