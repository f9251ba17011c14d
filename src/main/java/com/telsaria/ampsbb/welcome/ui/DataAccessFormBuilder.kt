/*
 * Builds an IntelliJ UI DSL form for a data-access node, writing the user's choices straight back
 * into that node. The build file path is shown read-only. A combo box offers an unset entry plus
 * every Spring Data type, and its item listener updates the node and recomputes a visibility flag
 * held in a property graph. That flag shows or hides the database-versioning radio group, so the
 * versioning options appear only for types that support them. Each control is disabled when the
 * node reports that value as already detected.
 */
package com.telsaria.ampsbb.welcome.ui

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.toMutableProperty

import java.awt.event.ItemEvent
import javax.swing.JComponent
import javax.swing.JList

class DataAccessFormBuilder(val node: SpringModulesTree.DataAccessNode) {

    private val propertyGraph = PropertyGraph()
    /**
     * Lazily seeded from the node's current type; a null type counts as "no versioning", so the
     * group starts hidden.
     */
    private val dbVersioningVisibleCondition = propertyGraph.lazyProperty {
        node.springDataType?.isDbVersioningAvailable ?: false
    }

    fun build(): JComponent {
        return panel {
            row(SpringBundle.title("build.file")) {
                textField()
                    .enabled(false)
                    .bindText({ node.buildFilePath }, {})
                    .align(AlignX.FILL)
            }
            row(SpringBundle.title("spring.data")) {
                comboBox(
                    SpringDataType.valuesWithNull(),
                    SpringDataRenderer()
                )
                    .align(AlignX.FILL)
                    .bindItem(node::springDataType, {})
                    .enabled(!node.isSpringDataDetected)
                    .applyToComponent {
                        // Swing fires DESELECTED for the old item before SELECTED for the new one,
                        // so the node briefly holds null and visibility is recomputed after each
                        // event.
                        addItemListener {
                            // A deselection event clears the type until the next selection event arrives
                            node.springDataType =
                                if (it.stateChange == ItemEvent.DESELECTED) {
                                    null
                                } else {
                                    (it.item as? SpringDataType)
                                }
                            dbVersioningVisibleCondition.set(
                                node.springDataType?.isDbVersioningAvailable ?: false
                            )
                        }
                    }
            }
            val versioningGroup = buttonsGroup {
                row(SpringBundle.title("database.versioning")) {
                    DbVersioningType.values().forEach { type ->
                        radioButton(type.name, type)
                            .onChanged { node.dbVersionType = type }
                    }
                }
            }.enabled(!node.isDbVersionDetected)
            // With MongoDB selected the flag is false and the whole group hides; with JPA it is
            // true and the group shows.
            versioningGroup.bind(node::dbVersionType.toMutableProperty()).visibleIf(dbVersioningVisibleCondition)
        }
    }

    class SpringDataRenderer : ColoredListCellRenderer<SpringDataType?>() {
        override fun customizeCellRenderer(
            list: JList<out SpringDataType?>,
            value: SpringDataType?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            // The leading null entry from valuesWithNull is drawn as greyed placeholder text
            // instead of a constant name.
            if (value == null)
                append(SpringBundle.message("not.defined"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
            else
                append(value.name)
        }
    }
}
