@file:JvmName("YCCloudComboBoxKt")

package com.telsaria.ampintellij.yc.ui.components

import com.telsaria.ampintellij.yc.client.YCCloud
import com.telsaria.ampintellij.yc.connections.YCConnection
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

fun Row.ycCloudComboBox(project: Project): Cell<YCCloudComboBox> {
    return cell(YCCloudComboBox(project))
}

fun Cell<YCCloudComboBox>.bindConnection(connectionProp: ObservableProperty<YCConnection?>): Cell<YCCloudComboBox> {
    return applyToComponent {
        setConnection(connectionProp.get())
        // Later changes reload the list; changes to null leave it unchanged.
        connectionProp.afterChange { connection ->
            setConnection(connection)
        }
    }
}

fun Cell<YCCloudComboBox>.selectCloud(cloudId: String?): Cell<YCCloudComboBox> {
    return applyToComponent {
        // Null or blank ids are ignored so any pending selection is kept.
        if (!cloudId.isNullOrBlank()) {
            selectAfterLoad(cloudId)
        }
    }
}

fun Cell<YCCloudComboBox>.bindSelected(prop: ObservableMutableProperty<YCCloud?>): Cell<YCCloudComboBox> {
    return applyToComponent {
        // Skips re-entrant updates while the property is being set
        val mutex = AtomicBoolean()
        whenItemSelected {
            // Loading and Error placeholders never reach the property.
            if (it is YCCloudComboBox.Item.Cloud) {
                // A nested selection event raised while prop.set runs is dropped.
                if (mutex.compareAndSet(false, true)) {
                    try {
                        prop.set(it.cloud)
                    } finally {
                        mutex.set(false)
                    }
                }
            }
        }
    }
}
