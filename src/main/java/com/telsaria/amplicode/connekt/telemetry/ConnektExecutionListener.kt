/*
 * Records a statistics event each time a Connekt run configuration starts a process, and tags it
 * with whether the whole script or a single request was run. Launches of any other run
 * configuration are ignored.
 */
package com.telsaria.amplicode.connekt.telemetry

import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.register
import com.intellij.execution.ExecutionListener
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment

import io.amplicode.connekt.intellij.run.ConnektRunConfiguration
import io.amplicode.connekt.intellij.run.ScriptRunStrategy

class ConnektExecutionListener : ExecutionListener {
    override fun processStarted(executorId: String, env: ExecutionEnvironment, handler: ProcessHandler) {
        if (env.runProfile !is ConnektRunConfiguration) {
            return
        }
        // A second cast is needed because runProfile belongs to another class, so the is-check
        // above does not smart-cast it.
        val runProfile = env.runProfile as ConnektRunConfiguration
        val executionType = when (runProfile.runStrategy) {
            is ScriptRunStrategy.WholeFile -> "whole_file"
            is ScriptRunStrategy.SingleDeclaration -> "single_request"
        }
        Event.register(
            event = AmplicodeStatisticsEvents.CONNEKT_RUN_CONFIGURATION_LAUNCH,
            project = env.project,
            "run_configuration.execution_type" to executionType,
        )
    }
}
