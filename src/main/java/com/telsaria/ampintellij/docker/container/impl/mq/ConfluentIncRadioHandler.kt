/*
 * Sets the dialog's provider property to the CONFLUENTINC image provider each time the given radio
 * button fires.
 */
package com.telsaria.ampintellij.docker.container.impl.mq

import com.intellij.ui.components.JBRadioButton

class ConfluentIncRadioHandler(private val dialog: KafkaDockerConfigurationDialog) : (JBRadioButton) -> Unit {
    override fun invoke(it: JBRadioButton) {
        dialog.providerProp.set(KafkaImage.Provider.CONFLUENTINC)
    }
}
