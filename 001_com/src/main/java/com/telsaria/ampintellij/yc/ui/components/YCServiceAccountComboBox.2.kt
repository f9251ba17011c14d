package com.telsaria.ampintellij.yc.ui.components

import com.telsaria.ampintellij.yc.client.YCFolder
import com.telsaria.ampintellij.yc.client.YCServiceAccount
import com.telsaria.ampintellij.yc.connections.YCConnection
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

fun Row.ycServiceAccountComboBox(project: Project): Cell<YCServiceAccountComboBox> =
        cell(YCServiceAccountComboBox(project))

fun Cell<YCServiceAccountComboBox>.bindConnection(connectionProp: ObservableProperty<YCConnection?>): Cell<YCServiceAccountComboBox> = applyToComponent {
    // Apply the current connection at once, since afterChange only reports later changes.
    setConnection(connectionProp.get())
    connectionProp.afterChange { connection -> setConnection(connection) }
}

fun Cell<YCServiceAccountComboBox>.bindFolder(folderProp: ObservableProperty<YCFolder?>)  = applyToComponent {
    // A null folder passes a null id through to setFolder.
    folderProp.get().apply { setFolder(this?.id) }
    folderProp.afterChange { folder -> setFolder(folder?.id) }
}

fun Cell<YCServiceAccountComboBox>.bindSelected(prop: ObservableMutableProperty<YCServiceAccount?>): Cell<YCServiceAccountComboBox> = applyToComponent {
    // Skips selections that arrive while the property is already being updated
    val mutex = AtomicBoolean()
    whenItemSelected {
        // Only real service account entries update the property; any other item type leaves it
        // unchanged.
        when (it) {
            is YCServiceAccountComboBox.Item.ServiceAccount -> {
                if (mutex.compareAndSet(false, true)) {
                    try {
                        // Writing the property can fire listeners that reselect an item here; the
                        // flag drops that nested event so the update doesn't recurse.
                        prop.set(it.serviceAccount)
                    } finally {
                        // Reset in finally so a throwing listener doesn't block every later
                        // selection.
                        mutex.set(false)
                    }
                }
            }
            else -> {}
        }
    }
}

fun Cell<YCServiceAccountComboBox>.selectServiceAccount(serviceAccountId: String?) = applyToComponent {
    // Null or blank ids are ignored, so an empty value never clears an existing selection.
    if (!serviceAccountId.isNullOrBlank()){
        selectAfterLoad(serviceAccountId)
    }
}
