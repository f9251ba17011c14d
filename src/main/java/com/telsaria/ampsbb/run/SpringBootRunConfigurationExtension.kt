/*
 * Passes the configuration's Spring profiles to the launched JVM as the spring.profiles.active
 * system property.
 */
package com.telsaria.ampsbb.run

import com.intellij.execution.RunConfigurationExtension
import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunnerSettings

class SpringBootRunConfigurationExtension : RunConfigurationExtension() {
    override fun isApplicableFor(configuration: RunConfigurationBase<*>): Boolean {
        // The cast in updateJavaParameters relies on this check.
        return  configuration is SpringBootRunConfiguration
    }

    override fun <T : RunConfigurationBase<*>?> updateJavaParameters(configuration: T & Any, params: JavaParameters, runnerSettings: RunnerSettings?) {
        // For profiles ["dev", "local"] this yields "dev,local", giving
        // -Dspring.profiles.active=dev,local.
        val profiles = (configuration as SpringBootRunConfiguration).profiles.joinToString(",")
        // An empty list gives an empty string, so no property is added.
        if(profiles.isEmpty()) return
        params.vmParametersList.addProperty("spring.profiles.active=$profiles")
    }
}
