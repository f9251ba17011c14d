/*
 * Builds a two-column form whose labeled rows place a caption in the first column and its
 * component in the second. Rows given an id can later be hidden, disabled or have their caption
 * fetched by that id.
 */
package com.telsaria.ampjpb.ui

import com.telsaria.ampintellij.ui.StudioMigLayout
import com.intellij.ui.components.JBLabel
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import kotlin.jvm.JvmOverloads
import net.miginfocom.layout.AC
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC

open class StudioForm: JPanel() {

    /**
     * Maps a row id to its caption and component. A repeated id replaces the earlier entry, and
     * the older row stays on the panel but can no longer be reached by id.
     */
    protected val rows = mutableMapOf<String, Pair<JBLabel, JComponent>>()

    /**
     * hideMode(3) makes invisible cells take no space at all. wrapAfter(2) starts a new row after
     * each caption and component pair.
     */
    protected val layoutConstraints = LC()
            .insets("5px", "2px", "2px", "5px")
            .gridGap("5px", "10px")
            .fillX()
            .hideMode(3)
            .wrapAfter(2)
    /**
     * Only column 1, the component column, grows and fills the spare width, so captions keep their
     * preferred size.
     */
    protected val columnConstraints = AC()
            .index(1)
            .grow()
            .fill()
    protected val rowConstraints = AC()
            .align("center")

    init {
        layout = StudioMigLayout(layoutConstraints, columnConstraints, rowConstraints)
    }

    @JvmOverloads
    fun addLabeledComponent(caption: String,
                            component: JComponent,
                            id: String? = null,
                            componentConstraints: CC? = null,
                            labelConstraints: CC? = null,
                            labelTooltip: String? = null): StudioForm {
        val label = JBLabel(caption)

        if (labelTooltip != null) {
            label.toolTipText = labelTooltip
        }

        if (labelConstraints != null) {
            add(label, labelConstraints)
        } else {
            add(label)
        }

        if (componentConstraints != null) {
            add(component, componentConstraints)
        } else {
            add(component)
        }

        if (id != null) {
            rows[id] = (label to component)
        }

        return this
    }

    /**
     * The default constraints span the whole row and stretch horizontally, so the component covers
     * both columns.
     */
    fun addComponent(component: JComponent, componentConstraints: CC = CC().spanX().growX()): StudioForm {
        add(component, componentConstraints)

        return this
    }

    fun setVisible(id: String, visible: Boolean) {
        rows[id]?.let { (label, component) ->
            label.isVisible = visible
            component.isVisible = visible
        }
    }

    /**
     * Only the component is disabled; the caption stays enabled.
     */
    fun setEnabled(id: String, enabled: Boolean) {
        rows[id]?.let { (_, component) ->
            component.isEnabled = enabled
        }
    }

    /**
     * Reads the caption's visibility. An unknown id gives false.
     */
    fun isVisible(id: String): Boolean {
        return rows[id]?.first?.isVisible ?: false
    }

    fun getLabel(id: String): JLabel? {
        return rows[id]?.first
    }
}
