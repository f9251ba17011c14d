/*
 * Registers a SPRING_BOOT_RUN_CONFIGURATION event for the launch's project whenever an Amplicode
 * Spring Boot run configuration is scheduled to start.
 */
package com.telsaria.amplicode.analytics.impl.registrars

import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.register
import com.telsaria.ampsbb.run.isAmplicodeSpringBootRunConfiguration
import com.intellij.execution.ExecutionListener
import com.intellij.execution.runners.ExecutionEnvironment

/**
 * Tracks only Spring Boot launches
 */
class AmplicodeRunConfigurationUsageRegistrar : ExecutionListener {

    /**
     * This fires when a launch is scheduled, before the process starts, so launches that later
     * fail to start are still counted.
     */
    override fun processStartScheduled(executorId: String, env: ExecutionEnvironment) {
        // Exceptions from the check or the registration are swallowed so they do not reach the
        // launch.
        try {
            val amplicodeSpringBootRunConfiguration = env.runProfile.isAmplicodeSpringBootRunConfiguration()
            if (amplicodeSpringBootRunConfiguration) {
                Event.register(AmplicodeStatisticsEvents.SPRING_BOOT_RUN_CONFIGURATION, env.project)
            }
        } catch (ignored: Exception) {
        }
    }
}
