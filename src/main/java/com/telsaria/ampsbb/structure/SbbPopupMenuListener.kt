/*
 * Popup menu listener that empties a menu just before it appears when that menu holds nothing but
 * the platform's empty-menu filler entry. Hiding and cancelling are ignored.
 */
package com.telsaria.ampsbb.structure

import com.intellij.CommonBundle
import com.intellij.openapi.actionSystem.impl.ActionMenuItem
import com.intellij.openapi.ui.JBPopupMenu
import javax.swing.event.PopupMenuEvent
import javax.swing.event.PopupMenuListener

internal class SbbPopupMenuListener : PopupMenuListener {
    override fun popupMenuWillBecomeVisible(e: PopupMenuEvent?) {
        val menu = e?.source

        if (menu !is JBPopupMenu)
            return

        val emptyText = CommonBundle.message("empty.menu.filler")

        // Only an exact match is cleared: one component that is an ActionMenuItem whose text
        // equals the localized filler text. A filler next to any other item is left in place.
        if (menu.components.size == 1) {
            val item = menu.components[0]
            if (item is ActionMenuItem) {
                if (item.text == emptyText) {
                    menu.removeAll()
                }
            }
        }
    }

    override fun popupMenuWillBecomeInvisible(e: PopupMenuEvent?) {
        //nop
    }

    override fun popupMenuCanceled(e: PopupMenuEvent?) {
        //nop
    }

}
