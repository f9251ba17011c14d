/*
 * Creates Helm deploy run configurations and names the options class that holds their persisted
 * settings.
 */
package com.telsaria.ampintellij.kubernetes.helm.run

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project

class HelmDeployConfigurationFactory(type: ConfigurationType) : ConfigurationFactory(type) {
    override fun createTemplateConfiguration(project: Project): RunConfiguration {
        // Every template starts with the name "Helm".
        return HelmDeployRunConfiguration(project, this, "Helm")
    }

    override fun getId(): String = HelmConfigurationType.ID

    /**
     * The platform builds and stores options of this class, which is what makes the cast in
     * HelmDeployRunConfiguration.getOptions hold.
     */
    override fun getOptionsClass(): Class<HelmDeployConfigurationOptions> = HelmDeployConfigurationOptions::class.java
}
