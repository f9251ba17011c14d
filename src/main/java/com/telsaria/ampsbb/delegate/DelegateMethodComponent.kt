package com.telsaria.ampsbb.delegate

import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.ValidationInfo

import javax.swing.JPanel

interface DelegateMethodComponent : Disposable {
    /**
     * Must implements this method to initialize panel component included into [JDelegationMethodPanel]
     */
    fun createPanel(): JPanel

    /**
     * Called when model updated. Component can ignore the notification if it is the sender.
     *
     * @param updatedModel Updated notification sender.
     */
    fun onModelUpdated(updatedModel: Any?)

    /**
     * Called when the user clicks the delegation OK button.
     * @return not empty list if validation failed.
     */
    fun validateAll(): List<ValidationInfo>

    /**
     * Set the delegation method model. Can be called ones in the panel life-cycle.
     */
    fun setModel(model: DelegationMethodModel?)
}
