/*
 * Holds two completion feature flags for the whole application and persists them in
 * amplicode-settings.xml under the QueryMethodCompletionSettings name. Callers get the single
 * service through getInstance, then read or change its State.
 */
package com.telsaria.ampsbb.settings.completion

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service

@Service(Service.Level.APP)
@com.intellij.openapi.components.State(
        name = "QueryMethodCompletionSettings",
        storages = [Storage("amplicode-settings.xml")], category = SettingsCategory.PLUGINS
)

class AdvancedCompletionSettings: SimplePersistentStateComponent<AdvancedCompletionSettings.State>(State()) {

    companion object {
        fun getInstance(): AdvancedCompletionSettings = service()
    }

    class State : BaseState(), PgKeepClassMembers {
        /**
         * Both flags default to true, so a feature counts as enabled when nothing has been stored
         * for it yet.
         */
        var enablePostfixCompletion by property(true)
        var applicationPropertiesCompletion by property(true)
    }

}
