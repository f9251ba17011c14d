/*
 * Carries a finished Maven run's process exit code and its goals.
 */
package com.telsaria.ampjpb.maven.action

data class TaskExecutionDescriptor(
        val exitCode: Int,
        val goals: List<String>
)
