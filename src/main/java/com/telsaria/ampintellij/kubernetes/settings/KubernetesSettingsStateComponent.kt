/*
 * Registers the Kubernetes settings bean as an application-level persistent service saved to
 * amplicode-kubernetes.xml. It also acts as a ModificationTracker, so callers can cache values
 * derived from the settings and recompute them only after the settings change.
 */
package com.telsaria.ampintellij.kubernetes.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.util.ModificationTracker
import kotlin.jvm.JvmStatic

@Service(Service.Level.APP)
@State(
    name = "AmplicodeKubernetesSettingsState",
    storages = [Storage("amplicode-kubernetes.xml")],
    category = SettingsCategory.PLUGINS,
)
class KubernetesSettingsStateComponent
    : SimplePersistentStateComponent<KubernetesSettingsState>(KubernetesSettingsState()),
    ModificationTracker {

    // Reuses SimplePersistentStateComponent's stateModificationCount, which grows whenever a
    // property of the current state bean is modified.
    override fun getModificationCount(): Long {
        return stateModificationCount
    }

    companion object {
        @JvmStatic
        fun getInstance(): KubernetesSettingsStateComponent =
            ApplicationManager.getApplication().getService(KubernetesSettingsStateComponent::class.java)

        /**
         * Convenience accessor that looks up the service again on each read and returns its
         * current state bean.
         */
        @JvmStatic
        val state
            get() = getInstance().state
    }
}
