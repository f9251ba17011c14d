/*
 * Persists Terraform settings for each module, keyed by path, in amplicode-terraform.xml at
 * project level. The platform reads getState when saving and calls loadState with the deserialized
 * state.
 */
package com.telsaria.ampintellij.terraform.runtime

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.xmlb.annotations.XMap

import java.util.LinkedHashMap

@Service(Service.Level.PROJECT)
@State(name = "AmplicodeTerraformSettings", storages = [Storage("amplicode-terraform.xml")])
class TerraformSettingsStateComponent : PersistentStateComponent<TerraformSettingsStateComponent.TerraformSettingsState> {

    private var myState = TerraformSettingsState()

    override fun getState() = myState

    override fun loadState(state: TerraformSettingsState) {
        // Replaces the whole state object instead of copying into it, so references to the
        // previous map are stale afterwards.
        this.myState = state
    }

    companion object {
        fun getInstance(project: Project) = project.service<TerraformSettingsStateComponent>()
    }

    class TerraformSettingsState : PgKeepClassMembers {

        /**
         * Serialized as a tf-modules element with one tf-module entry per map key, written as its
         * path attribute; the LinkedHashMap keeps insertion order.
         */
        @get:XMap(propertyElementName = "tf-modules", entryTagName = "tf-module", keyAttributeName = "path")
        var settings = LinkedHashMap<String, StoredTerraformSettings>()
    }
}
