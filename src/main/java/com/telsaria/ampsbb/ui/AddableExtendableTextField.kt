/*
 * Extends ItemsTextField with a list popup anchored at the field's bottom edge. Picking an entry
 * passes it to addItem.
 */
package com.telsaria.ampsbb.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.list.ListPopupImpl
import java.awt.Point

fun ItemsTextField.showItemsPopUp(project: Project?, popupTitle: String?, items: List<String>) {
    val fieldWidth = size.width
    // Sums the preferred space of every extension. For example, two extensions of 16 each on a
    // 200-wide field give popupX 168.
    val extensionsWidth = expandableTextField.extensions.sumBy { it.preferredSpace }
    // Show the popup just left of the field's extension icons
    val popupX = fieldWidth - extensionsWidth

    val step = object : BaseListPopupStep<String>(popupTitle, items) {
        override fun onChosen(selectedValue: String, finalChoice: Boolean): PopupStep<*>? {
            addItem(selectedValue)
            // FINAL_CHOICE closes the popup after one pick, so each showing adds at most one item.
            return FINAL_CHOICE
        }
    }
    val popup = ListPopupImpl(project, step)
    popup.show(RelativePoint(this, Point(popupX, size.height)))
}
