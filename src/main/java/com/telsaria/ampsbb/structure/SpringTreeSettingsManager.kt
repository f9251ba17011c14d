/*
 * Application-wide service that persists the structure tree's display switches to
 * amplicode-settings.xml under the plugins settings category. Callers read and change the State
 * object directly, and BaseState's delegated properties count each change so the platform knows to
 * write the values back.
 */
package com.telsaria.ampsbb.structure

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service

@Service(Service.Level.APP)
@com.intellij.openapi.components.State(
    name = "AmplicodeSpringTreeSettings",
    storages = [Storage("amplicode-settings.xml")],
    category = SettingsCategory.PLUGINS
)
class SpringTreeSettingsManager :
    SimplePersistentStateComponent<SpringTreeSettingsManager.State>(State()) {

    class State : BaseState(), PgKeepClassMembers {

        /**
         * Defaults: module labels, package labels, grouping by modules and non-aggregate entities
         * are on; request methods are off.
         */
        var showElementModule by property(true)
        var showElementPackage by property(true)
        var showEndpointRequestMethod by property(false)
        var enableGroupByModules by property(true)
        var showNonAggregateEntities by property(true)
    }

    companion object {
        /**
         * Looked up in the service container on each access.
         */
        val instance: SpringTreeSettingsManager
            get() = service()
    }
}
