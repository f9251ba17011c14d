/*
 * Keeps one app-wide, persisted record of the plugin version for which the What's New screen was
 * last shown. It is saved as the ScreenSettings state in amplicode-settings.xml, and getInstance
 * returns the application service.
 */
package com.telsaria.ampsbb.whatsNew

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service

@Service(Service.Level.APP)
@com.intellij.openapi.components.State(name = "ScreenSettings", storages = [Storage("amplicode-settings.xml")], category = SettingsCategory.PLUGINS)
class ScreenSettings : SimplePersistentStateComponent<ScreenSettings.State>(ScreenSettings.State()) {

    class State : BaseState(), PgKeepClassMembers {
        /**
         * Raw version text, null until the screen has been shown once.
         */
        var whatsNewShownFor by string()
    }

    companion object {
        fun getInstance(): ScreenSettings = service()
    }
}
