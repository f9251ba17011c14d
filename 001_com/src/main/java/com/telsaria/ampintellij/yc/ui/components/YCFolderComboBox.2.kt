package com.telsaria.ampintellij.yc.ui.components

import com.telsaria.ampintellij.yc.client.YCCloud
import com.telsaria.ampintellij.yc.client.YCFolder
import com.telsaria.ampintellij.yc.connections.YCConnection
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row

import java.util.concurrent.atomic.AtomicBoolean

fun Row.ycFolderComboBox(project: Project): Cell<YCFolderComboBox> =
    cell(YCFolderComboBox(project))

/**
 * Pushes the current connection at once, then every later change, so the combo box never waits for
 * the first change to learn its connection.
 */
fun Cell<YCFolderComboBox>.bindConnection(connectionProp: ObservableProperty<YCConnection?>): Cell<YCFolderComboBox> =
    applyToComponent {
        setConnection(connectionProp.get())
        connectionProp.afterChange {
            setConnection(it)
        }
    }

fun Cell<YCFolderComboBox>.bindCloudId(cloudIdProp: ObservableProperty<String?>): Cell<YCFolderComboBox> =
    applyToComponent {
        setCloudId(cloudIdProp.get())
        cloudIdProp.afterChange {
            setCloudId(it)
        }
    }

/**
 * Only the cloud id is forwarded, so a change to a cloud with the same id still reaches
 * setCloudId, and a null cloud passes a null id.
 */
fun Cell<YCFolderComboBox>.bindCloud(cloudIdProp: ObservableProperty<YCCloud?>): Cell<YCFolderComboBox> {
    return bindCloudId(cloudIdProp.transform { it?.id })
}

fun Cell<YCFolderComboBox>.selectFolder(folderId: String?): Cell<YCFolderComboBox> =
    applyToComponent {
        // A null or blank id is ignored, leaving any earlier pending selection in place.
        if (!folderId.isNullOrBlank()) {
            selectAfterLoad(folderId)
        }
    }

fun Cell<YCFolderComboBox>.bindSelected(prop: ObservableMutableProperty<YCFolder?>): Cell<YCFolderComboBox> =
    applyToComponent {
        // Skips re-entrant updates while the property is being set
        val mutex = AtomicBoolean()
        whenItemSelected {
            // Loading or error placeholders are never written to the property. The flag drops a
            // selection event fired while prop.set is still running, which stops a feedback loop
            // through the property's listeners.
            if (it is YCFolderComboBox.Item.Folder && mutex.compareAndSet(false, true)) {
                try {
                    prop.set(it.folder)
                } finally {
                    mutex.set(false)
                }
            }
        }
    }
