package com.telsaria.ampintellij.yc.ui.components

import com.telsaria.ampintellij.yc.configs.YCResourcePreset
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

fun Row.ycResourcePresetComboBox(
    allPresets: List<YCResourcePreset>
): Cell<YCResourcePresetComboBox> =
    cell(YCResourcePresetComboBox(allPresets))

fun Cell<YCResourcePresetComboBox>.bindGeneration(prop: ObservableProperty<String>): Cell<YCResourcePresetComboBox> =
    applyToComponent {
        // Skips re-entrant updates triggered while the generation is being applied
        val mutex = AtomicBoolean()

        // The initial value is pushed once, before the listener is registered, so the combo box
        // matches the property from the start.
        setGeneration(prop.get())
        prop.afterChange {
            // A nested change that fires while setGeneration runs is dropped, not queued.
            if (mutex.compareAndSet(false, true)) {
                try {
                    setGeneration(prop.get())
                } finally {
                    mutex.set(false)
                }
            }
        }
    }
