/*
 * A project-level service that holds the KubernetesModel in a CachedValuesManager value stored on
 * the project. The settings component is the value's dependency, so the model is rebuilt from
 * fresh settings once that dependency changes, and callers reach it through the static getModel.
 */
package com.telsaria.ampintellij.kubernetes.model

import com.telsaria.ampintellij.kubernetes.settings.KubernetesSettingsStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager

@Service(Service.Level.PROJECT)
class KubernetesModelProvider(val project: Project) {
    companion object {
        fun getInstance(project: Project): KubernetesModelProvider =
            project.service<KubernetesModelProvider>()

        fun getModel(project: Project): KubernetesModel =
            getInstance(project).getModel()
    }

    fun getModel(): KubernetesModel {
        return CachedValuesManager.getManager(project).getCachedValue(project) {
            // The state is read inside the lambda, so each rebuild sees the settings as they are
            // at that moment.
            val state = KubernetesSettingsStateComponent.getInstance().getState()
            val model = KubernetesModel(project, state)
            // The settings component is registered as the dependency that invalidates this cached
            // model.
            CachedValueProvider.Result.create(model, KubernetesSettingsStateComponent.getInstance())
        }
    }
}
