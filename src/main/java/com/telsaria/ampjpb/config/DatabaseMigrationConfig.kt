/*
 * Project-level service holding database migration settings; the platform persists the
 * DatabaseMigrationState returned by getState and hands back a loaded one through loadState.
 */
package com.telsaria.ampjpb.config

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
@State(
    name = "AmplicodeDatabaseMigrationSettings",
    storages = [Storage("../amplicode.xml")]
)
class DatabaseMigrationConfig: PersistentStateComponent<DatabaseMigrationState>, PgKeepClassMembers {

    private var myState = DatabaseMigrationState()

    override fun getState(): DatabaseMigrationState {
        return myState
    }

    /**
     * Replaces the held state object outright, so a state reference taken earlier from getState no
     * longer matches what is persisted.
     */
    override fun loadState(state: DatabaseMigrationState) {
        myState = state
    }

    companion object {

        @JvmStatic
        fun getInstance(project: Project): DatabaseMigrationConfig {
            return project.service()
        }
    }
}
