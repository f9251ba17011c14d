package com.telsaria.amplicode.mcp.common

import kotlinx.serialization.Serializable

/**
 * Describes a single argument needed to run a runnable code element.
 *
 * @property name display name of the argument
 * @property description human-readable description
 * @property availableValues list of values the user can choose from
 */
@Serializable
data class RunnableArgumentInfo(
    val name: String,
    val description: String,
    val availableValues: List<String>
)
