/*
 * Holds a resource's name and optional target location, open for subclassing.
 */
package com.telsaria.ampintellij.kubernetes.resources

import com.intellij.openapi.vfs.VirtualFile

open class KubernetesResourceModel(
    val name: String,
    val location: VirtualFile?,
)
