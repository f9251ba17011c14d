/*
 * Stores the project's reverse engineering state as a component the platform saves in a shared
 * settings file, one level above the default project storage directory. getState hands back the
 * live state, and loadState replaces it.
 */
package com.telsaria.ampjpb.config

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
@State(name = "AmplicodeReverseEngineeringSettings", storages = [Storage("../amplicode.xml")])
class ReverseEngineeringConfig : PersistentStateComponent<ReverseEngineeringState> {

    private var myState = ReverseEngineeringState()

    override fun getState(): ReverseEngineeringState = myState

    override fun loadState(state: ReverseEngineeringState) {
        // Swaps in the whole object instead of copying into it. So a ReverseEngineeringState
        // fetched before a reload no longer belongs to this component.
        myState = state
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): ReverseEngineeringConfig = project.service()
    }
}
