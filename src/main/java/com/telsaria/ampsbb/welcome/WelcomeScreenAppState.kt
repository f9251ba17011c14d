/*
 * Holds one application-wide persisted flag recording whether the welcome screen was shown. It is
 * stored in amplicode-settings.xml under the plugins settings category. getInstance returns the
 * single application-level service that owns it.
 */
package com.telsaria.ampsbb.welcome

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service

@Service(Service.Level.APP)
@State(name = "WelcomeScreenAppState", storages = [Storage("amplicode-settings.xml")], category = SettingsCategory.PLUGINS)
class WelcomeScreenAppState : SimplePersistentStateComponent<WelcomeScreenAppState.State>(State()) {

    class State: BaseState(), PgKeepClassMembers {
        /**
         * Defaults to false, so a missing or fresh settings file reads as not yet shown.
         */
        var welcomeScreenShown: Boolean by property(false)
    }

    companion object {
        fun getInstance(): WelcomeScreenAppState = service<WelcomeScreenAppState>()
    }
}
