/*
 * Shows a list of values as a single-choice group of radio buttons and tells registered listeners
 * when the choice changes. Each item gets its own button. The selection is read back by finding
 * the selected button. setItems rebuilds the buttons and keeps the previous choice if that item is
 * still in the new list.
 */
package com.telsaria.ampjpb.flyway.ui

import com.intellij.ui.components.JBPanel
import com.intellij.ui.components.JBRadioButton
import com.intellij.util.EventDispatcher
import com.jetbrains.rd.util.first
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout
import java.awt.event.ItemEvent
import java.util.EventListener
import javax.swing.ButtonGroup

open class RadioButtonPanel<T>(
        items: List<T> = emptyList(),
        val renderer: (T) -> String = Any?::toString
) : JBPanel<RadioButtonPanel<T>>(MigLayout(LC().insets("0px"))) {

    protected var componentsToEntries: Map<T, JBRadioButton> = getItemsMap(items)

    var mainPanel: JBPanel<RadioButtonPanel<T>> = JBPanel<RadioButtonPanel<T>>(MigLayout(LC().insets("0px")))

    /**
     * Open so subclasses can change how buttons are placed, but each button must still join the
     * group so that selecting one clears the others.
     */
    protected open fun addButton(button : JBRadioButton, group: ButtonGroup) {
        group.add(button)
        mainPanel.add(button)
    }

    private fun initMainPanel() {
        mainPanel.removeAll()

        val group = ButtonGroup()
        componentsToEntries.values.forEach {
            addButton(it, group)
        }
        mainPanel.revalidate()
        mainPanel.repaint()
    }

    fun setItems(items : List<T>) {
        // Read before the map is replaced, because the getter scans the current buttons. Example:
        // items a,b,c with b selected, then setItems(b,d) keeps b.
        val oldSelection = selectedItem
        componentsToEntries = getItemsMap(items)
        initMainPanel()

        if (componentsToEntries.containsKey(oldSelection)) {
            selectedItem = oldSelection
        } else {
            componentsToEntries.first().value.isSelected = true
        }
    }

    /**
     * Set up before the init block runs, which matters because selecting the first button there
     * already fires the item listener that reaches it.
     */
    private val dispatcher = EventDispatcher.create(SelectionChangedListener::class.java)

    init {
        initMainPanel()
        add(mainPanel, CC().spanX().growX().pushX())
        // Starts with the first item selected, if there is one.
        componentsToEntries.values.firstOrNull()?.isSelected = true
    }

    /**
     * Null when no button is selected. Setting a value that is not one of the items leaves the
     * selection unchanged.
     */
    var selectedItem: T?
        get() = componentsToEntries.entries.firstOrNull { it.value.isSelected }?.key
        set(value) {
            componentsToEntries[value]?.isSelected = true
        }

    fun getItems(): Set<T> = componentsToEntries.keys
    fun getRadioButtons(): Collection<JBRadioButton> = componentsToEntries.values

    fun addSelectionChangedListener(selectionChangedListener: SelectionChangedListener) {
        dispatcher.addListener(selectionChangedListener)
    }

    override fun setEnabled(enabled: Boolean) {
        mainPanel.isEnabled = enabled
        componentsToEntries.values.forEach { it.isEnabled = enabled }
    }

    // One radio button per item, keeping the items' order
    private fun getItemsMap(items: Collection<T>): Map<T, JBRadioButton> = items
            .associateWith { entry ->
                JBRadioButton(renderer(entry)).also {
                    // Only SELECTED events are forwarded, so switching buttons notifies listeners
                    // once, not also for the deselected one.
                    it.addItemListener { itemEvent ->
                        if (itemEvent.stateChange == ItemEvent.SELECTED) {
                            selectionChanged(itemEvent)
                        }
                    }
                }
            }

    private fun selectionChanged(itemEvent: ItemEvent) {
        dispatcher.multicaster.selectionChanged(itemEvent, selectedItem)
    }

    interface SelectionChangedListener : EventListener {
        fun selectionChanged(itemEvent: ItemEvent, selectedValue: Any?)
    }
}
