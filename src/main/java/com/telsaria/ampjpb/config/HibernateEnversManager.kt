/*
 * Project-level service that keeps one HibernateEnversState per project, saved under the
 * AmplicodeHibernateEnversState component in the amplicode.xml storage and reached through
 * getInstance.
 */
package com.telsaria.ampjpb.config

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.xmlb.XmlSerializerUtil

import kotlin.jvm.JvmStatic

@State(
    name = "AmplicodeHibernateEnversState",
    storages = [Storage("../amplicode.xml")],
)
@Service(Service.Level.PROJECT)
class HibernateEnversManager(val project: Project) : PersistentStateComponent<HibernateEnversState> {

    private var myState = HibernateEnversState()

    companion object {
        @JvmStatic
        fun getInstance(project: Project): HibernateEnversManager = project.service()
    }

    override fun getState(): HibernateEnversState {
        return myState
    }

    override fun loadState(state: HibernateEnversState) {
        // Copies the loaded fields into the existing bean instead of replacing it, so a state
        // object already returned by getState stays current.
        XmlSerializerUtil.copyBean(state, myState)
    }
}
