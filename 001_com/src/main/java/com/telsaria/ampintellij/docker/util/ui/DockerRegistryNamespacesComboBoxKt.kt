@file:JvmName("DockerRegistryNamespacesComboBoxKt")

package com.telsaria.ampintellij.docker.util.ui

import com.telsaria.ampintellij.docker.registry.DockerRegistryConfig
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.util.lockOrSkip
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

internal fun Row.dockerRegistryNamespacesComboBox(project: Project): Cell<DockerRegistryNamespacesComboBox> {
    return cell(DockerRegistryNamespacesComboBox(project))
}

internal fun Cell<DockerRegistryNamespacesComboBox>.bindRegistry(registryProp: ObservableProperty<DockerRegistryConfig?>): Cell<DockerRegistryNamespacesComboBox> {
    return applyToComponent {
        setRegistry(registryProp.get())
        // Keeps the combo box in step with later registry changes as well as the initial value.
        registryProp.afterChange { setRegistry(it) }
    }
}

internal fun Cell<DockerRegistryNamespacesComboBox>.bindSelected(prop: ObservableMutableProperty<String?>): Cell<DockerRegistryNamespacesComboBox> {
    return applyToComponent {
        // Guards against feedback between property changes and combo box selection
        val mutex = AtomicBoolean()
        // A null initial value selects nothing.
        prop.get()?.let { select(it) }
        prop.afterChange { name ->
            mutex.lockOrSkip {
                name?.let { select(name) }
            }
        }
        whenItemSelected { item ->
            if (item is DockerRegistryNamespacesComboBox.Item.Namespace) {
                val name = item.namespace.name
                mutex.lockOrSkip {
                    prop.set(name)
                }
            }
        }
    }
}
