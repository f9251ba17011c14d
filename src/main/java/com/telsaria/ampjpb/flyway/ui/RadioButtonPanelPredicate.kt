/*
 * Turns the selection of a RadioButtonPanel into a ComponentPredicate. invoke applies the
 * predicate to the currently selected item, and addListener re-evaluates it on every selection
 * change and passes the result on.
 */
package com.telsaria.ampjpb.flyway.ui

import com.intellij.ui.layout.ComponentPredicate
import java.awt.event.ItemEvent

class RadioButtonPanelPredicate<T>(
        private val radioButtonPanel: RadioButtonPanel<T>,
        private val predicate: (T) -> Boolean
) : ComponentPredicate() {

    override fun addListener(listener: (Boolean) -> Unit) {
        radioButtonPanel.addSelectionChangedListener(object : RadioButtonPanel.SelectionChangedListener {
            override fun selectionChanged(itemEvent: ItemEvent, selectedValue: Any?) {
                listener(predicate(radioButtonPanel.selectedItem as T))
            }
        })
    }

    override fun invoke(): Boolean = predicate(radioButtonPanel.selectedItem as T)
}
