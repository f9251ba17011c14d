/*
 * Application-wide persistent settings, stored in amplicode-sql.xml under the plugins category,
 * holding the ids of data sources whose structure the contributor may show.
 */
package com.telsaria.ampsbb.sql.structure

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service

@State(name = "SqlSettings", storages = [Storage("amplicode-sql.xml")], category = SettingsCategory.PLUGINS)
@Service
class SqlSettings : SimplePersistentStateComponent<SqlSettings.State>(State()) {
    /**
     * The contributor compares DataStore.id against this list only when hasUltimateSubscription is
     * true; an id missing from the list hides that store's structure.
     */
    class State : BaseState() {
        // todo: what about datasource renames?
        var useDbeaverDataSourceIds by list<String>()
    }

    companion object {
        fun getInstance(): SqlSettings {
            return service<SqlSettings>()
        }
    }
}
