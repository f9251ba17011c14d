/*
 * Builds a registry picker: a combo box of configured Docker registries with an add button that
 * creates a registry and selects it, plus a DSL row helper and a two-way property binding. The
 * model is filled once from DockerRegistryService when the component is created; after that,
 * entries are added only through the add button. The binding uses a shared flag so that the
 * property and the selection do not keep updating each other.
 */
package com.telsaria.ampintellij.docker.util.ui

import com.telsaria.ampintellij.docker.registry.DockerRegistryConfig
import com.telsaria.ampintellij.docker.registry.DockerRegistryService
import com.telsaria.ampintellij.docker.registry.DockerRegistrySupport
import com.telsaria.ampintellij.docker.util.DockerIcons
import com.intellij.icons.AllIcons
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.JList

fun createDockerRegistryComboBox(project: Project): ComponentWithBrowseButton<ComboBox<DockerRegistryConfig>> {
    val model = CollectionComboBoxModel<DockerRegistryConfig>()
    // Snapshot of the registries at creation time; registries added elsewhere later do not appear
    // here.
    model.add(DockerRegistryService.getInstance().registries)
    val comboBox = ComboBox(model)
    comboBox.renderer = object : ColoredListCellRenderer<DockerRegistryConfig>() {
        override fun customizeCellRenderer(
            list: JList<out DockerRegistryConfig>,
            value: DockerRegistryConfig?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            if (value != null) {
                value.name?.let { append(it) }
                // Joins the non-null parts, so address host with namespace team gives host/team;
                // when both are null, the blank result is dropped and no grey text is shown.
                val address = listOfNotNull(value.address, value.namespace).joinToString("/")
                    .takeIf { it.isNotBlank() }
                if (address != null) {
                    append(" $address", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                }
                // A registryId that matches no registry support falls back to the generic Docker
                // icon.
                icon = if (value.registryId != null) {
                    DockerRegistrySupport.getById(value.registryId!!)?.icon ?: DockerIcons.General.docker
                } else {
                    DockerIcons.General.docker
                }
            }
        }
    }
    val button = ComponentWithBrowseButton<ComboBox<DockerRegistryConfig>>(comboBox, null)

    button.addActionListener {
        val config = DockerRegistryService.getInstance().createRegistry(project)
        // A null result leaves both the model and the selection as they were.
        if (config != null) {
            model.add(config)
            model.selectedItem = config
        }
    }
    button.setButtonIcon(AllIcons.General.Add)

    return button
}


fun Row.dockerRegistryComboBox(project: Project): Cell<ComponentWithBrowseButton<ComboBox<DockerRegistryConfig>>> =
    cell(createDockerRegistryComboBox(project))

/**
 * Uses the same loop guard as the image combo binding, but without a loading state, so every user
 * selection is written to the property.
 */
fun Cell<ComponentWithBrowseButton<ComboBox<DockerRegistryConfig>>>.bindItem(property: ObservableMutableProperty<DockerRegistryConfig?>): Cell<ComponentWithBrowseButton<ComboBox<DockerRegistryConfig>>> =
    applyToComponent {
        val comboBox = getChildComponent()
        comboBox.selectedItem = property.get()
        // Prevents the property and the combo box from updating each other in a loop
        val mutex = AtomicBoolean()
        property.afterChange {
            if (mutex.compareAndSet(false, true)) {
                try {
                    comboBox.selectedItem = property.get()
                } finally {
                    mutex.set(false)
                }
            }
        }
        comboBox.whenItemSelected {
            if (mutex.compareAndSet(false, true)) {
                try {
                    property.set(it)
                } finally {
                    mutex.set(false)
                }
            }
        }
    }
