/*
 * Serializable entry for one place that injects the bean; its owner class and path may be null.
 */
package com.telsaria.amplicode.mcp.spring

import kotlinx.serialization.Serializable

@Serializable
data class InjectionInfo(
    val name: String,
    val ownerQualifiedName: String?,
    val filePath: String?
)
