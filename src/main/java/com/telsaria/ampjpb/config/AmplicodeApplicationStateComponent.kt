/*
 * Application-wide settings that IntelliJ persists to amplicode-settings.xml; the object is its
 * own state, so the platform reads its public properties through getState and writes loaded values
 * back through loadState.
 */
package com.telsaria.ampjpb.config

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.xmlb.XmlSerializerUtil

@Service(Service.Level.APP)
@State(
    name = "AmplicodePluginApplicationSettings",
    storages = [Storage("amplicode-settings.xml")]
)
class AmplicodeApplicationStateComponent :
    PersistentStateComponent<AmplicodeApplicationStateComponent>, PgKeepClassMembers {

    var jpaToolWindowState: String? = "com.telsaria.ampjpb.ui.toolwindow.state.DefaultJpaState"
    var skillInstallDetectionPerformed: Boolean = false

    override fun getState(): AmplicodeApplicationStateComponent {
        return this
    }

    /**
     * Copies the loaded bean's properties onto this shared service instance rather than replacing
     * it, so callers already holding the instance see the new values.
     */
    override fun loadState(state: AmplicodeApplicationStateComponent) {
        XmlSerializerUtil.copyBean(state, this)
    }

    companion object {
        fun getInstance(): AmplicodeApplicationStateComponent {
            return service()
        }
    }
}
