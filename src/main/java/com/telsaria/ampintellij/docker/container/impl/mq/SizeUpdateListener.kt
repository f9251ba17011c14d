/*
 * Callback that ignores its Boolean argument and asks the dialog to recompute its size.
 */
package com.telsaria.ampintellij.docker.container.impl.mq

class SizeUpdateListener(private val dialog: KafkaDockerConfigurationDialog) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        dialog.updateSizeDialog()
    }
}
