/*
 * Holds the dialog result: new name, optional file path, extended service name and descriptor.
 */
package com.telsaria.ampintellij.docker.compose.actions.codeinsight

import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor

data class ExtendsDialogData(
    val name: String,
    val file: String?,
    val service: String,
    val descriptor: ComposeServiceDescriptor
)
