/*
 * Mouse listener that opens the owning component's popup on a left-button click and ignores other
 * buttons.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc.ui

import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

class ShowPopupMouseAdapter(
        private val owner: WebTestParamObjectComponent
) : MouseAdapter() {

    override fun mouseClicked(e: MouseEvent) {
        if (e.button == MouseEvent.BUTTON1)
            owner.showPopup()
    }
}
