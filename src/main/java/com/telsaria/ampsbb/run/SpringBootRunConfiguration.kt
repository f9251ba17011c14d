/*
 * Application run configuration for Spring Boot that adds a profiles list, stored in
 * SpringBootRunConfigurationOptions and edited through SpringBootRunConfigurationEditor.
 */
package com.telsaria.ampsbb.run

import com.intellij.execution.application.ApplicationConfiguration
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.openapi.project.Project
import com.intellij.execution.configurations.RunProfile

class SpringBootRunConfiguration(name: String, project: Project, factory: ConfigurationFactory)
    : ApplicationConfiguration(name, project, factory) {

    override fun getConfigurationEditor() =
        SpringBootRunConfigurationEditor(this)

    override fun getOptionsClass() =
        SpringBootRunConfigurationOptions::class.java

    /**
     * The cast holds because getOptionsClass names SpringBootRunConfigurationOptions.
     */
    override fun getOptions() =
        super.getOptions() as SpringBootRunConfigurationOptions

    /**
     * Reads return a copy, so changing the returned list does not change the stored options.
     */
    var profiles: List<String>
        get() = options.profiles.toList()
        set(value) {
            options.profiles = value.toMutableList()
        }
}

fun RunProfile.isAmplicodeSpringBootRunConfiguration(): Boolean = this is SpringBootRunConfiguration
