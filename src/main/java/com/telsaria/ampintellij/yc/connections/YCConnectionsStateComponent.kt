/*
 * Persists application-wide connection settings to amplicode-settings.xml through the
 * PersistentStateComponent contract. The platform calls getState to save and loadState to restore.
 * getInstance returns the single application service, and callers change the maps on the returned
 * state directly.
 */
package com.telsaria.ampintellij.yc.connections

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.annotations.XMap

@Service(Service.Level.APP)
@State(name = "AmplicodeYCConnections", storages = [Storage("amplicode-settings.xml")])
class YCConnectionsStateComponent : PersistentStateComponent<YCConnectionsStateComponent.YCConnectionsState> {

    companion object {
        fun getInstance() =
            ApplicationManager.getApplication().getService(YCConnectionsStateComponent::class.java)
    }

    private var myState: YCConnectionsState = YCConnectionsState()

    override fun getState(): YCConnectionsState {
        return myState
    }

    /**
     * Swaps in the whole state object, so maps fetched before loading no longer reflect what is
     * stored.
     */
    override fun loadState(state: YCConnectionsState) {
        myState = state
    }

    class YCConnectionsState : PgKeepClassMembers {

        /**
         * Keyed by connection name, so each name holds one config, and LinkedHashMap keeps
         * insertion order in the saved XML.
         */
        @get:XMap(propertyElementName = "yc-connections", entryTagName = "connection", keyAttributeName = "name")
        var connections: LinkedHashMap<String, YCConnectionConfig> = LinkedHashMap()

        @get:XMap(propertyElementName = "yc-static-access-keys", entryTagName = "access-key-id", keyAttributeName = "name")
        var staticAccessKeys: LinkedHashMap<String, String> = LinkedHashMap()
    }
}
