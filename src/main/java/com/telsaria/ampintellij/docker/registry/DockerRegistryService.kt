/*
 * Keeps the application-wide list of registry configs and persists it to amplicode-settings.xml
 * under the AmplicodeDockerRegistry state. The create and edit flows open DockerRegistryDialog and
 * pass the accepted result to saveRegistry, which replaces entries by name. Address lookups search
 * the same list.
 */
package com.telsaria.ampintellij.docker.registry

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.xmlb.annotations.Property
import com.intellij.util.xmlb.annotations.XCollection

@Service(Service.Level.APP)
@com.intellij.openapi.components.State(name = "AmplicodeDockerRegistry", storages = [Storage("amplicode-settings.xml")])
class DockerRegistryService : PersistentStateComponent<DockerRegistryService.State> {

    /**
     * loadState swaps this whole object, and registries reads through it, so callers always see
     * the loaded list. Changing that list changes the persisted state.
     */
    private var myState = State()
    val registries: MutableList<DockerRegistryConfig>
        get() = myState.registries

    override fun getState() = myState

    override fun loadState(state: State) {
        myState = state
    }

    class State {

        /**
         * Writes the list elements without an extra wrapping tag.
         */
        @Property(surroundWithTag = false)
        @XCollection
        val registries: MutableList<DockerRegistryConfig> = mutableListOf()
    }

    /**
     * Returns the saved config, or null when the dialog is cancelled.
     */
    fun createRegistry(project: Project): DockerRegistryConfig? {
        val dialog = DockerRegistryDialog(project)

        if (dialog.showAndGet()) {
            val config = dialog.config
            saveRegistry(config)
            return config
        }
        return null
    }

    fun editRegistry(project: Project, config: DockerRegistryConfig) {
        val dialog = DockerRegistryDialog(project, config)
        // dialog.config is the same object that was passed in, already renamed if the user changed
        // the name, so saving by its new name removes it and adds it again.
        if (dialog.showAndGet()) {
            saveRegistry(dialog.config)
        }
    }

    /**
     * Works as an upsert by name: every entry with this name is removed and the config is
     * appended, so an updated entry moves to the end of the list.
     */
    fun saveRegistry(config: DockerRegistryConfig) {
        deleteRegistry(config.name)
        myState.registries.add(config)
    }

    /**
     * A null name removes the entries whose name is null.
     */
    fun deleteRegistry(name: String?) {
        myState.registries.removeIf { it.name == name }
    }

    /**
     * Returns the first match in list order.
     */
    fun findByAddress(address: String): DockerRegistryConfig? {
        return registries.find { it.address == address }
    }

    fun findByAddressAndNamespace(address: String, namespace: String): DockerRegistryConfig? {
        return registries.find { it.address == address && it.namespace == namespace }
    }

    companion object {

        fun getInstance(): DockerRegistryService =
            ApplicationManager.getApplication().service()
    }
}
