/*
 * Keeps a per-project map from a module's external project path to its Gradle build file path,
 * plus an initialized flag, in the IntelliJ workspace file. The IDE persists and restores the
 * whole GradleModulesState object through getState and loadState. Callers use the module-based
 * accessors, which resolve the key through ExternalSystemApiUtil, so modules that share an
 * external project path share one entry.
 */
package com.telsaria.ampsbb.dependency.gradle.model.resolve

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

/**
 * The $WORKSPACE_FILE$ storage puts this state in the per-user workspace file rather than in
 * shared project files.
 */
@State(
    name = "GradleModuleStateConfig",
    storages = [Storage("\$WORKSPACE_FILE\$")]
)
@Service(Service.Level.PROJECT)
class GradleModulesStateConfig : PersistentStateComponent<GradleModulesState>, PgKeepClassMembers {

    companion object {
        private val log = Logger.getInstance(GradleModulesStateConfig::class.java)
        fun getInstance(project: Project): GradleModulesStateConfig = project.service()
    }

    /**
     * Replaced wholesale by loadState, so every accessor reads through myState and never keeps a
     * reference to an older state object.
     */
    private var myState = GradleModulesState()

    /**
     * Delegates to the persisted state, so the flag is saved and restored together with the paths.
     */
    var initialized: Boolean
        get() = myState.initialized
        set(value) {
            myState.initialized = value
        }

    override fun getState(): GradleModulesState {
        return myState
    }

    override fun loadState(state: GradleModulesState) {
        this.myState = state
    }

    /**
     * Returns null when the module has no external project path or when no path was recorded for
     * it.
     */
    fun getBuildConfigPath(module: Module): String? {
        val externalProjectPath = ExternalSystemApiUtil.getExternalProjectPath(module)
        return myState.configPaths[externalProjectPath]
    }

    fun setBuildConfigPath(module: Module, path: String) {
        val externalProjectPath = ExternalSystemApiUtil.getExternalProjectPath(module)
        // Without an external project path there is no map key, so the call only logs a warning
        // and stores nothing.
        if (externalProjectPath == null) {
            log.warn("Unable to determine external project path for module ${module.name}")
            return
        }
        myState.configPaths[externalProjectPath] = path
    }

    /**
     * Empties only the path map; the initialized flag keeps its value.
     */
    fun clear() {
        myState.configPaths.clear()
    }
}
