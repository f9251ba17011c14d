/*
 * Reports each applied settings page as an analytics event: on apply, it registers
 * SETTINGS_CONFIGURABLE__APPLY with the configurable's fully qualified class name and its display
 * name.
 */
package com.telsaria.amplicode.analytics.impl.registrars

import com.telsaria.ampintellij.settings.SettingsConfigurableListener
import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.register
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project

class SettingsConfigurableRegistrar : SettingsConfigurableListener {
    override fun onApply(configurable: Configurable, project: Project?) {
        // The project parameter is nullable and is handed to Event.register unchanged.
        Event.register(AmplicodeStatisticsEvents.SETTINGS_CONFIGURABLE__APPLY, project,
            "configurable.class" to configurable.javaClass.kotlin.qualifiedName,
            "configurable.display_name" to configurable.displayName
        )
    }
}
