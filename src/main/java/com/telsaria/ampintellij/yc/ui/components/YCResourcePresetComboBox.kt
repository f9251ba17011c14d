/*
 * Shows resource presets in a combo box, sorted by generation, type rank, CPU and memory. The
 * constructor fills the model with every preset, and setting generation replaces it with the
 * matching subset and selects the first entry. The renderer reads that same model to head each
 * type group and draws CPU, fraction and memory in grey. bindGeneration applies the property's
 * value once, then again on each change.
 */
package com.telsaria.ampintellij.yc.ui.components

import com.telsaria.ampintellij.yc.configs.YCResourcePreset
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.popup.ListSeparator
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.GroupedComboBoxRenderer
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

class YCResourcePresetComboBox(
    allPresets: List<YCResourcePreset>,
) : ComboBox<YCResourcePreset>(CollectionComboBoxModel()) {
    /**
     * Sorting once keeps every filtered subset in this order, so presets of one type stay adjacent
     * within a generation.
     */
    private val allPresetsSorted = allPresets.sortedWith(itemsComparator)
    private val collectionModel = model as CollectionComboBoxModel<YCResourcePreset?>

    private var myGeneration: String? = null
    var generation: String?
        get() = myGeneration
        set(value) {
            // Assigning the current value again does nothing, so the selection is kept.
            if (myGeneration != value) {
                myGeneration = value

                // Keeps only exact generationName matches; with none, the list empties and the
                // selection becomes null.
                val filtered = allPresetsSorted.filter { it.generationName == myGeneration }
                collectionModel.replaceAll(filtered)
                collectionModel.selectedItem = collectionModel.items.firstOrNull()
            }
        }

    init {

        // Shows all presets because the backing field starts as null and no filter has run yet.
        collectionModel.replaceAll(allPresetsSorted)
        collectionModel.selectedItem = collectionModel.items.firstOrNull()

        isSwingPopup = false

        renderer = object : GroupedComboBoxRenderer<YCResourcePreset>() {
            override fun separatorFor(value: YCResourcePreset?): ListSeparator? {
                if (value == null) return null
                // Scans the current model, so the header lands on the first preset of each type in
                // the filtered list.
                val firstOfType = collectionModel.items.firstOrNull { it?.type == value.type }
                return if (firstOfType == value) ListSeparator(value.type) else null
            }

            override fun customize(
                item: SimpleColoredComponent,
                value: YCResourcePreset?,
                index: Int,
                isSelected: Boolean,
                cellHasFocus: Boolean,
            ) {
                if (value == null) return
                item.append(value.presetId)

                item.append("  ")

                item.append("${value.cpuLimitText} vCPU", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                // Example: limit text "2" and fraction "20" render "2 vCPU (20% fraction), 4 Gb
                // RAM"; a "100" fraction is omitted.
                if (value.cpuFractionString != null && value.cpuFractionString != "100") {
                    item.append(" (${value.cpuFractionString}% fraction)", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                }

                item.append(", ${value.memoryGb} Gb RAM", SimpleTextAttributes.GRAYED_ATTRIBUTES)

                super.customize(item, value, index, isSelected, cellHasFocus)
            }
        }
    }

    companion object {
        /**
         * Types absent from typesOrder get a null rank, which sorts before every listed type.
         */
        private val itemsComparator: Comparator<YCResourcePreset> =
            compareBy<YCResourcePreset> { it.generationName }
                .thenBy { typesOrder[it.type] }
                .thenBy { it.cpuLimit }
                .thenBy { it.memoryLimit }


        private val types = listOf(
            "standard",
            "memory-optimized",
            "burstable",
        )

        /**
         * Gives standard rank 0, memory-optimized 1, burstable 2.
         */
        private val typesOrder: Map<String, Int> = types.mapIndexed { i, type -> type to i }.toMap()
    }
}

fun Row.ycResourcePresetComboBox(
    allPresets: List<YCResourcePreset>
): Cell<YCResourcePresetComboBox> =
    cell(YCResourcePresetComboBox(allPresets))

fun Cell<YCResourcePresetComboBox>.bindGeneration(prop: ObservableProperty<String?>): Cell<YCResourcePresetComboBox> =
    applyToComponent {
        // Skips re-entrant updates triggered while the generation is being applied
        val mutex = AtomicBoolean()

        generation = prop.get()
        prop.afterChange {
            if (mutex.compareAndSet(false, true)) {
                try {
                    generation = prop.get()
                } finally {
                    mutex.set(false)
                }
            }
        }
    }
