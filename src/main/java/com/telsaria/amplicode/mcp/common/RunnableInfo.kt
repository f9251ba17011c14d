package com.telsaria.amplicode.mcp.common

import kotlinx.serialization.Serializable

/**
 * Information about a runnable code element.
 *
 * @property lineNumber line number of the runnable element
 * @property executors list of available execution options for this element
 * @property arguments list of arguments expected by the runnable element.
 *   Each entry describes the expected argument name, description, and available values.
 */
@Serializable
data class RunnableInfo(
    val lineNumber: Int,
    val executors: List<ExecutorInfo>,
    val arguments: List<RunnableArgumentInfo> = emptyList()
)
