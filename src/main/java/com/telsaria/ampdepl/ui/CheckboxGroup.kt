package com.telsaria.ampdepl.ui

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.RowsRange
import com.intellij.ui.dsl.builder.bindSelected

/**
 * Row with a checkbox at its header, followed by nested rows that are visible only if the checkbox is marked.
 */
fun Panel.checkBoxGroup(title: String, prop: ObservableMutableProperty<Boolean>, init: Panel.() -> Unit): RowsRange {
    return rowsRange {
        row { checkBox(title).bindSelected(prop) }

        row {
            panel {
                // Only the indented block hides with the checkbox; the INDEPENDENT layout keeps
                // the nested panel from aligning its columns with the outer rows.
                indent(init).visibleIf(prop)
            }
        }.layout(RowLayout.INDEPENDENT)
    }
}
