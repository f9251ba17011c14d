@file:JvmName("TFConfigurationChangeKt")

package com.telsaria.ampintellij.terraform.model

fun TFConfiguration.startChange(): TFConfigurationChange = TFConfigurationChange(this)

/**
 * Runs action against a pending change, then commits it to this configuration.
 */
fun TFConfiguration.edit(action: TFConfiguration.() -> Unit) {
    startChange().apply {
        action()
        commitChanges()
    }
}
