/*
 * Serializable result of a run: exit code, timeout flag and output.
 */
package com.telsaria.amplicode.mcp.common

import kotlinx.serialization.Serializable

@Serializable
data class RunConfigurationResult(
    val exitCode: Int?,
    val timedOut: Boolean,
    val output: String
)
