/*
 * A project-level service that reads and rewrites the comma-separated spring.profiles.active value
 * of a context's property source. setEnabledConfiguration starts from the normalized list returned
 * by getEnabledConfigurations and writes only when a profile's membership actually changes.
 */
package com.telsaria.ampsbb.cloud.server

import com.telsaria.ampintellij.properties.PropertySource
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.text.nullize

@Service(Service.Level.PROJECT)
class CloudConfigServerManager(val project: Project) {

    companion object {
        fun getInstance(project: Project): CloudConfigServerManager = project.service()
    }

    // Active Spring profiles, trimmed and lower-cased, blanks skipped
    fun getEnabledConfigurations(context: CloudConfigContext): List<String> {
        // A missing property source or an unset key gives an empty list.
        val propertySource: PropertySource = context.propertySource ?: return emptyList()
        val active = propertySource
            .getPropertyValue("spring.profiles.active")
            ?: return emptyList()

        // For example, " Git,,VAULT " becomes ["git","vault"].
        return active.split(",").mapNotNull { it.trim().lowercase().nullize() }
    }

    fun setEnabledConfiguration(context: CloudConfigContext, profileName: String, isEnabled: Boolean) {
        val propertySource = context.propertySource
        val enabledProfiles = getEnabledConfigurations(context)

        // Writing back the normalized list also rewrites the existing entries: "Git, native" with
        // "vault" added becomes "git,native,vault". profileName is compared exactly as given, so
        // an upper-case name is never found in the list.
        val updatedProfiles = if (isEnabled) {
            if (enabledProfiles.contains(profileName)) return
            enabledProfiles + profileName
        } else {
            if (!enabledProfiles.contains(profileName)) return
            // List minus an element removes only its first occurrence, so a profile listed twice
            // keeps one copy.
            enabledProfiles - profileName
        }

        // Removing the last profile writes an empty string; the key itself is kept.
        propertySource?.setProperty("spring.profiles.active", updatedProfiles.joinToString(","))
    }
}
