package com.telsaria.ampintellij.yc.ui.components

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

fun Row.ycKubernetesVersionComboBox(project: Project, releaseChannel: String? = null): Cell<YCKubernetesVersionComboBox> =
    cell(YCKubernetesVersionComboBox(project, releaseChannel))


/**
 * Only pushes the release channel into the combo box, never back; the property's current value is
 * applied first, then every later change.
 */
fun Cell<YCKubernetesVersionComboBox>.bindReleaseChannel(releaseChannelProp: ObservableProperty<String>): Cell<YCKubernetesVersionComboBox> =
    applyToComponent {
        releaseChannel = releaseChannelProp.get()
        releaseChannelProp.afterChange { releaseChannel = it }
    }


fun Cell<YCKubernetesVersionComboBox>.selectVersion(version: String?): Cell<YCKubernetesVersionComboBox> =
    applyToComponent {
        if (!version.isNullOrBlank()) {
            // Blank or null versions are ignored, so the box keeps whatever it would select by
            // default once loaded.
            selectAfterLoad(version)
        }
    }

fun Cell<YCKubernetesVersionComboBox>.bindSelected(
    prop: ObservableMutableProperty<String?>,
): Cell<YCKubernetesVersionComboBox> =
    applyToComponent {
        // Guards against re-entry: if setting the property causes another selection event, the
        // nested call is skipped instead of looping.
        val mutex = AtomicBoolean()
        whenItemSelected {
            // Selections that are not a version item leave the property unchanged.
            val version = when (it) {
                is YCKubernetesVersionComboBox.Item.Version -> it.version
                else -> return@whenItemSelected
            }
            if (mutex.compareAndSet(false, true)) {
                try {
                    prop.set(version)
                } finally {
                    mutex.set(false)
                }
            }
        }
    }
