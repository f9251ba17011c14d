/*
 * Shows the chosen values as removable labels laid out in wrapped rows, plus a popup that lists
 * only the unchosen source items; picking one adds it to the selection. The selection set is the
 * shared state: the popup listener, each label's close click, setSelectedItems and setSource all
 * change it and then rebuild the labels through setCurrentValues. Listeners added with
 * addSelectionChangedListener are notified only after a popup pick or a close click. The hidden
 * ComboBox only supplies the popup's model, renderer and selection events, and bindSelected ties
 * the selection to a Kotlin UI DSL cell.
 */
package com.telsaria.ampintellij.ui

import com.intellij.icons.AllIcons
import com.intellij.ide.ui.laf.darcula.DarculaUIUtil
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.JBColor
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.event.ActionListener
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.EventListener
import java.util.function.Consumer
import java.util.function.Function
import javax.swing.DefaultComboBoxModel
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.plaf.basic.BasicComboPopup
import kotlin.math.min
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.MutableProperty
import kotlin.reflect.KMutableProperty0

class MultiSelectComboBox<T>(
    initialSource: List<T>,
    private val renderer: Function<T, String>,
    vararg initialValues: T
) : BorderLayoutPanel() {
    /**
     * When true, a click on the panel also asks for keyboard focus before the popup opens.
     */
    var requestFocusOnClick = false

    /**
     * Never added to the layout; BasicComboPopup draws its list and reports picks through its
     * action events.
     */
    private val comboBox: ComboBox<Any> = ComboBox()
    private val centralPanel = JPanel(FlowLayout(FlowLayout.LEFT, 3, 3))
    /**
     * A set, so duplicate initial values collapse into one, and labels appear in insertion order.
     */
    private val selectedValues: MutableSet<T> = initialValues.toMutableSet()
    private var source: List<T> = initialSource
    private val popupMenu: BasicComboPopup
    private val popupSelectionListener: ActionListener

    init {
        comboBox.renderer = PopupItemsRenderer()
        popupMenu = BasicComboPopup(comboBox)
        background = UIUtil.getTextFieldBackground()
        border = JBUI.Borders.compound(
            JBUI.Borders.customLine(UIUtil.getPanelBackground(), 4),
            JBUI.Borders.customLine(
                JBColor(
                    UIUtil.getBoundsColor(),
                    DarculaUIUtil.getOutlineColor(true, false)
                )
            )
        )
        centralPanel.isOpaque = false
        // A width change can move the row breaks, so the labels are rebuilt and the rows counted
        // again.
        centralPanel.addComponentListener(object : ComponentAdapter() {
            override fun componentResized(e: ComponentEvent?) {
                setCurrentValues(true)
            }
        })
        // The panel is still empty and has zero width here, so every label counts toward a single
        // row.
        setCurrentValues(false)
        addToCenter(centralPanel)
        addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                if (requestFocusOnClick) {
                    requestFocusInWindow()
                }
                if (isEnabled) {
                    showPopup()
                }
            }
        })
        val moveDownIcon = JLabel(AllIcons.General.ArrowDownSmall)
        moveDownIcon.isOpaque = false
        moveDownIcon.border = JBUI.Borders.empty(0, 0, 0, 6)
        addToRight(moveDownIcon)
        // Fires when a popup pick changes the combo selection; it adds that item and notifies
        // listeners, and nothing happens if no item is selected.
        popupSelectionListener = ActionListener {
            popupMenu.hide()
            val selectedItem = comboBox.selectedItem ?: return@ActionListener
            selectedValues.add(selectedItem as T)
            setCurrentValues(true)
            invokeListeners()
        }
    }

    fun addSelectionChangedListener(listener: Consumer<Set<T>>) {
        listenerList.add(MultiSelectItemListener::class.java, object : MultiSelectItemListener<T> {
            override fun onSelectionChanged(selectedItems: Set<T>) {
                listener.accept(selectedItems)
            }
        })
    }

    fun getSelectedItems(): Set<T> {
        // Returns the live set, not a copy, so a caller that keeps it sees later changes.
        return selectedValues
    }

    fun setSelectedItems(items: Collection<T>) {
        // Copying first keeps the values when items is this same set, which the clear below would
        // otherwise empty.
        val newValues = items.toList()
        selectedValues.clear()
        selectedValues.addAll(newValues)
        setCurrentValues(true)
    }

    fun setSource(source: List<T>) {
        this.source = source
        // Drops selected values that are missing from the new source; listeners are not notified.
        selectedValues.removeIf { !source.contains(it) }
        setCurrentValues(true)
    }

    private fun showPopup() {
        // Detached while the model is refilled, because adding to an empty DefaultComboBoxModel
        // selects that element and would fire the listener, adding it.
        comboBox.removeActionListener(popupSelectionListener)
        val model = comboBox.model as DefaultComboBoxModel<Any>
        model.removeAllElements()
        for (item in source) {
            if (!selectedValues.contains(item)) {
                model.addElement(item as Any)
            }
        }
        comboBox.addActionListener(popupSelectionListener)
        // 24 px per item, capped at 200: 5 items give 120, 12 items give 200.
        popupMenu.preferredSize = Dimension(width, min(model.size * 24, 200))
        popupMenu.show(this@MultiSelectComboBox, 0, height)
    }

    /**
     * With repaint false the old labels are kept and the visibility refresh is skipped; this is
     * used only for the first build.
     */
    private fun setCurrentValues(repaint: Boolean) {
        if (repaint) {
            centralPanel.removeAll()
        }
        // Rows are estimated by adding each label's width plus the 3 px gap; with a 200 px panel
        // and 90 px labels the sums are 93, 186 and then 279, so the third label starts row 2 at
        // 93.
        var rowsCount: Int = 1
        var currentRowSize = 0
        selectedValues.forEach { value: T ->
            val label = JLabel(" " + renderer.apply(value))
            label.horizontalTextPosition = JLabel.LEFT
            label.icon = AllIcons.Actions.Close
            label.isOpaque = true
            label.background = UIUtil.getPanelBackground()
            label.addMouseListener(object : MouseAdapter() {
                override fun mouseClicked(e: MouseEvent) {
                    // The close icon is drawn at the right edge of the label
                    if (e.x > label.size.width - label.icon.iconWidth) {
                        // While disabled, close clicks are ignored.
                        if (!isEnabled) return
                        selectedValues.remove(value)
                        setCurrentValues(true)
                        invokeListeners()
                    }
                }
            })
            centralPanel.add(label)
            currentRowSize += label.preferredSize.width + 3
            if (centralPanel.width != 0 && centralPanel.width < currentRowSize) {
                currentRowSize = label.preferredSize.width + 3
                rowsCount++
            }
        }
        // 24 px per row, set as preferred, minimum and maximum, so the layout gives the panel
        // exactly that height.
        val size = Dimension(centralPanel.preferredSize.width, 24 * rowsCount)
        centralPanel.preferredSize = size
        centralPanel.minimumSize = size
        centralPanel.maximumSize = size
        if (repaint) {
            // Hiding and reshowing with invalidate in between makes Swing lay out and paint the
            // new labels.
            centralPanel.isVisible = false
            centralPanel.invalidate()
            centralPanel.isVisible = true
        }
    }

    private fun invokeListeners() {
        // Each listener receives the live selection set.
        val listeners = getListeners(MultiSelectItemListener::class.java)
        for (li in listeners) {
            (li as MultiSelectItemListener<T>).onSelectionChanged(getSelectedItems())
        }
    }

    /**
     * The panel and label click handlers check isEnabled, so disabling blocks both the popup and
     * removals.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        comboBox.isEnabled = enabled
        centralPanel.isEnabled = enabled
    }

    private inner class PopupItemsRenderer : ColoredListCellRenderer<Any>() {
        override fun customizeCellRenderer(
            list: JList<*>,
            value: Any?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            // A null value renders as empty text.
            append(value?.let { renderer.apply(it as T) } ?: "")
        }
    }

    interface MultiSelectItemListener<T> : EventListener {
        fun onSelectionChanged(selectedItems: Set<T>)
    }
}

/**
 * Connects the cell to prop: the property value is loaded through setSelectedItems, and
 * getSelectedItems is written back when the cell is applied.
 */
fun <S, T : MultiSelectComboBox<S>> Cell<T>.bindSelected(prop: KMutableProperty0<Collection<S>>): Cell<T> {
    return bind(
        MultiSelectComboBox<S>::getSelectedItems,
        MultiSelectComboBox<S>::setSelectedItems,
        MutableProperty<Collection<S>>(
            { prop.get() },
            { prop.set(it) }))
}
