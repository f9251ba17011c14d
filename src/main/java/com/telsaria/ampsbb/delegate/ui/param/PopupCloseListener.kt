package com.telsaria.ampsbb.delegate.ui.param

import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent

/**
 * Invokes some callbacks when viewed parameter pop-up was closed
 */
class PopupCloseListener(
    private val owner: DelegateParamViewComponent
) : JBPopupListener {
    /**
     * Runs the owner's close hook before notifying the dialog state, so the model update sees
     * whatever the hook changed.
     */
    override fun onClosed(event: LightweightWindowEvent) {
        owner.onClose()
        owner.state.modelUpdated(owner.delegateParam)
    }
}
