/*
 * Project-level service that supplies YAML meta types for Kubernetes files. It joins project-bound
 * model access with a settings component obtained without a project, and adds nothing beyond the
 * base constructor.
 */
package com.telsaria.ampintellij.kubernetes.model

import com.telsaria.ampintellij.kubernetes.settings.KubernetesSettingsStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider

@Service(Service.Level.PROJECT)
class KubernetesMetaTypeProvider(
    val project: Project,
) : YamlMetaTypeProvider(KubernetesModelAccess(project), KubernetesSettingsStateComponent.getInstance()) {
    companion object {
        fun getInstance(project: Project): KubernetesMetaTypeProvider = project.service()
    }
}
