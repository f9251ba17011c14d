/*
 * Builds UI DSL rows for choosing a compute platform, a resource preset and, unless hidden, a disk
 * type and size from a list of YCResourcePreset entries. Internal observable properties hold the
 * current choices. Picking a preset refreshes the disk type list. Picking a disk type refreshes
 * the size bounds or the fixed size list, and decides which size row is shown. The bind methods
 * mirror these properties to caller-owned properties in both directions.
 */
package com.telsaria.ampintellij.yc.ui.utils

import com.telsaria.ampdepl.ui.alignTextToLeft
import com.telsaria.ampdepl.ui.bindInt
import com.telsaria.ampdepl.ui.bindMax
import com.telsaria.ampdepl.ui.bindMin
import com.telsaria.ampintellij.yc.configs.YCResourcePreset
import com.telsaria.ampintellij.yc.ui.components.bindGeneration
import com.telsaria.ampintellij.yc.ui.components.ycResourcePresetComboBox
import com.telsaria.ampintellij.yc.utils.toGb
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.not
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindItem
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

class YCResourcePresetsPanelBuilder(
    private val resourcePresets: List<YCResourcePreset>,
    private val hideDiskProps: Boolean,
    private val panel: Panel
) {
    /**
     * Distinct generation names in ascending generation order; presets with a null generationName
     * add nothing. This list feeds the Compute Platform combo box.
     */
    val platforms = resourcePresets.sortedBy { it.generation }.mapNotNull { it.generationName }.distinct()

    /**
     * Null when the list is empty, in which case both update methods return at once and the disk
     * models stay empty.
     */
    private val selectedProp = AtomicProperty(resourcePresets.firstOrNull())
    private val generationProp = AtomicProperty(selectedProp.get()?.generationName)
    private val diskTypeNameProp = AtomicProperty<String?>(null)
    /**
     * Default size in GB, also the fallback when a fixed size list turns out empty.
     */
    private val diskSizeProp = AtomicProperty(32)
    private val diskTypeModel = CollectionComboBoxModel<String>()
    /**
     * True shows the spinner row and false shows the fixed-size combo row.
     */
    private val diskSizeSpinnerProp = AtomicProperty(true)
    /**
     * These defaults match the spinner's 10..8192 range and are kept whenever a disk size range
     * omits a bound.
     */
    private val diskSizeMinProp = AtomicProperty(10)
    private val diskSizeMaxProp = AtomicProperty(8192)
    private val diskSizeModel = CollectionComboBoxModel<Int>()

    init {
        // Fills the disk models from the initial preset so the rows have values before any user
        // change.
        updateDiskModel()
        updateDiskSizeModel()
        selectedProp.afterChange {
            generationProp.set(it?.generationName)
            updateDiskModel()
        }
        diskTypeNameProp.afterChange {
            updateDiskSizeModel()
        }
    }

    private fun updateDiskModel() {
        val preset = selectedProp.get() ?: return
        // Only the first zone's disk presets are considered.
        val zone = preset.zones.firstOrNull()
        val diskTypes = zone?.presets ?: emptyList()
        val diskTypeNames = diskTypes.map { it.diskTypeId }
        // Keeps the previous disk type if the new preset still offers it; otherwise takes the
        // first one, or null if there are none.
        val oldDiskType = diskTypeModel.selected
        diskTypeModel.replaceAll(diskTypeNames)
        diskTypeNameProp.set(
            if (oldDiskType != null && diskTypeNames.contains(oldDiskType)) oldDiskType
            else diskTypeNames.firstOrNull()
        )
    }

    private fun updateDiskSizeModel() {
        val preset = selectedProp.get() ?: return
        val zone = preset.zones.firstOrNull()
        val diskTypes = zone?.presets ?: emptyList()
        // Returns early on a missing or unknown disk type, leaving the previous bounds, list and
        // row visibility untouched.
        val diskTypeName = diskTypeNameProp.get() ?: return
        val type = diskTypes.firstOrNull { it.diskTypeId == diskTypeName } ?: return
        diskSizeSpinnerProp.set(type.diskSizeProp == "diskSizeRange")
        // Bounds are updated only when the type has a range, so an earlier range's bounds
        // otherwise remain.
        type.diskSizeRange?.also {
            diskSizeMinProp.set(it.minGb ?: 10)
            diskSizeMaxProp.set(it.maxGb ?: 8192)
        }
        type.diskSizes?.sizes?.mapNotNull { it.toGb() }?.also {
            val oldSize = diskSizeProp.get()
            diskSizeModel.replaceAll(it)
            // A size no longer offered snaps to the nearest entry, e.g. old 32 with [20, 50, 100]
            // gives |20-32|=12 against 18, so 20.
            if(diskSizeModel.contains(oldSize))
                diskSizeModel.selectedItem = oldSize
            else
                diskSizeProp.set(it.minByOrNull { c -> abs(c - oldSize) } ?: 32)
        }
    }

    fun bindPreset(prop: ObservableMutableProperty<YCResourcePreset?>) {
        // Copies the caller's value in first, which also runs the init listener that refreshes the
        // disk models.
        selectedProp.set(prop.get())
        // the mutex stops the two listeners from re-triggering each other
        val mutex = AtomicBoolean()
        // While one listener is copying, the mutex is held, so the listener on the other side
        // skips copying the value back.
        prop.afterChange {
            if (mutex.compareAndSet(false, true))
                try {
                    selectedProp.set(it)
                } finally {
                    mutex.set(false)
                }
        }
        selectedProp.afterChange {
            if (mutex.compareAndSet(false, true))
                try {
                    prop.set(it)
                } finally {
                    mutex.set(false)
                }
        }
    }

    /**
     * Same two-way mirroring as bindPreset, for the disk type name.
     */
    fun bindDiskType(prop: ObservableMutableProperty<String?>) {
        diskTypeNameProp.set(prop.get())
        val mutex = AtomicBoolean()
        prop.afterChange {
            if (mutex.compareAndSet(false, true))
                try {
                    diskTypeNameProp.set(it)
                } finally {
                    mutex.set(false)
                }
        }
        diskTypeNameProp.afterChange {
            if (mutex.compareAndSet(false, true))
                try {
                    prop.set(it)
                } finally {
                    mutex.set(false)
                }
        }
    }

    fun bindDiskSize(prop: ObservableMutableProperty<Int>) {
        // The caller's initial size replaces the default of 32.
        diskSizeProp.set(prop.get())
        val mutex = AtomicBoolean()
        prop.afterChange {
            if (mutex.compareAndSet(false, true))
                try {
                    diskSizeProp.set(it)
                } finally {
                    mutex.set(false)
                }
        }
        diskSizeProp.afterChange {
            if (mutex.compareAndSet(false, true))
                try {
                    prop.set(it)
                } finally {
                    mutex.set(false)
                }
        }
    }

    fun build(): Panel {
        panel.apply {
            panel {
                row("Compute Platform:") {
                    comboBox(CollectionComboBoxModel(platforms))
                        .align(AlignX.FILL)
                        .bindItem(generationProp)
                }
                row("Resource Preset:") {
                    ycResourcePresetComboBox(resourcePresets)
                        .bindGeneration(generationProp)
                        .bindItem(selectedProp)
                        .align(AlignX.FILL)
                }
                // With hideDiskProps the disk rows are never added, though the disk properties are
                // still kept up to date.
                if (!hideDiskProps) {
                    row("Disk type:") {
                        comboBox(diskTypeModel)
                            .bindItem(diskTypeNameProp)
                            .align(AlignX.FILL)
                    }
                    row("Disk size (GB):") {
                        // The fixed 10..8192 range is narrowed by the min and max properties bound
                        // below.
                        spinner(10..8192)
                            .bindInt(diskSizeProp)
                            .bindMin(diskSizeMinProp)
                            .bindMax(diskSizeMaxProp)
                            .alignTextToLeft()
                            .align(AlignX.FILL)
                    }.visibleIf(diskSizeSpinnerProp)
                    // Both size rows bind the same diskSizeProp; only one is visible at a time.
                    row("Disk size (GB):") {
                        comboBox(diskSizeModel)
                            .bindItem(diskSizeProp)
                            .align(AlignX.FILL)
                    }.visibleIf(!diskSizeSpinnerProp)
                }
            }
        }

        return panel
    }
}

/**
 * Adds the rows to the receiver panel. configure runs on the builder before build(), so bind calls
 * made in it are set up before the rows are created.
 */
fun Panel.ycResourcePresetsRows(
    resourcePresets: List<YCResourcePreset>,
    hideDiskProps: Boolean = false,
    configure: com.telsaria.ampintellij.yc.ui.utils.YCResourcePresetsPanelBuilder.() -> Unit = { }
) {
    com.telsaria.ampintellij.yc.ui.utils.YCResourcePresetsPanelBuilder(resourcePresets, hideDiskProps, this)
        .also(configure).build()
}
