/*
 * Describes a container volume path with optional name, type and read-only flag. An optional
 * handler receives the inspector model, this info and a string.
 */
package com.telsaria.ampintellij.docker.container

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeType

data class VolumeInfo(
    val path: String,
    val name: String? = null,
    val type: ServiceVolumeType? = null,
    val readOnly: Boolean? = null,
    val allowBindOnly: Boolean = false,
    val fileVolume: Boolean = false,
    val postUpdateHandler: ((ComposeServiceInspectorModel, VolumeInfo, String) -> Unit)? = null
)
