/*
 * Application-wide persisted settings for statistics, stored in amplicode-settings.xml under the
 * name StatisticSettings and fetched through getInstance.
 */
package com.telsaria.amplicode.analytics.impl

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service

@com.intellij.openapi.components.State(name = "StatisticSettings", storages = [Storage("amplicode-settings.xml")], category = SettingsCategory.PLUGINS)
@Service(Service.Level.APP)
class StatisticSettings : SimplePersistentStateComponent<StatisticSettings.State>(State()) {
    companion object {
        fun getInstance() = service<StatisticSettings>()
    }

    class State : BaseState(), PgKeepClassMembers {
        /**
         * Statistics are sent by default, but the SID is left out unless the user or
         * enableSendingSidInStatistic turns it on.
         */
        var sendStatistic by property(true)
        var sendSidInStatistic by property(false)
    }
}
