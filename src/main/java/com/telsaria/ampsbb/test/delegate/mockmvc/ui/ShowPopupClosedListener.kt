/*
 * Popup listener that, when the popup closes, closes the owning component and then reports its
 * parameter model to the dialog state.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc.ui

import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent

class ShowPopupClosedListener(
        private val owner: WebTestParamObjectComponent
) : JBPopupListener {

    override fun onClosed(event: LightweightWindowEvent) {
        owner.onClose()
        owner.state.modelUpdated(owner.delegateParam)
    }
}
