/*
 * Provides a per-project service that holds the expressionBody flag and persists it in
 * amplicode-settings.xml. The component is its own state: getState returns this instance for
 * serialization, and loadState copies the loaded values onto this instance with
 * XmlSerializerUtil.copyBean.
 */
package com.telsaria.ampsbb.settings.configurable

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.intellij.util.xmlb.XmlSerializerUtil

@State(
        name = "KotlinProjectLocalState",
        storages = [Storage("amplicode-settings.xml")], category = SettingsCategory.PLUGINS)
@Service(Service.Level.PROJECT)
class KotlinProjectLocalState : PersistentStateComponent<KotlinProjectLocalState>, PgKeepClassMembers {

    companion object {
        fun getInstance(project: Project): KotlinProjectLocalState =
                project.getService(KotlinProjectLocalState::class.java)
    }

    /**
     * Defaults to true when no stored value exists for the project.
     */
    var expressionBody = true

    override fun getState(): KotlinProjectLocalState = this

    override fun loadState(state: KotlinProjectLocalState) {
        XmlSerializerUtil.copyBean(state, this)
    }
}
