/*
 * Persists one application-wide welcome-screen setting in amplicode-settings.xml under the plugins
 * settings category; the project-open activity reads it and skips the automatic screen once
 * dontShowAgain is true.
 */
package com.telsaria.mcp.server.toolkitWelcome

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service

@Service(Service.Level.APP)
@com.intellij.openapi.components.State(
    name = "ToolkitWelcomeState",
    storages = [Storage("amplicode-settings.xml")],
    category = SettingsCategory.PLUGINS
)
class ToolkitWelcomeState : SimplePersistentStateComponent<ToolkitWelcomeState.State>(State()) {

    class State : BaseState(), PgKeepClassMembers {
        // true when user chose "don't show again"
        var dontShowAgain by property(false)
    }

    companion object {
        /**
         * Returns the single application-level service instance, shared by all projects.
         */
        fun getInstance(): ToolkitWelcomeState = service()
    }
}
