/*
 * Supplies schema-based YAML completion for Kubernetes resources through the project's
 * KubernetesMetaTypeProvider, but only while DeploymentPluginUtils reports the Kubernetes plugin
 * as disabled; otherwise it returns null and supplies no meta-type provider.
 */
package com.telsaria.ampintellij.kubernetes.completion

import com.telsaria.ampdepl.util.DeploymentPluginUtils
import com.telsaria.ampintellij.kubernetes.model.KubernetesMetaTypeProvider
import com.intellij.codeInsight.completion.CompletionParameters
import org.jetbrains.yaml.meta.impl.YamlMetaTypeCompletionProviderBase
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider

class KubernetesCompletionProvider: YamlMetaTypeCompletionProviderBase() {
    // Own metadata-based completion is only offered when the Kubernetes plugin is not enabled
    override fun getMetaTypeProvider(params: CompletionParameters): YamlMetaTypeProvider? =
        if (!DeploymentPluginUtils.isKubernetesPluginEnabled) {
            // The provider is looked up for the project of the original file, not the in-memory
            // copy that completion runs on.
            KubernetesMetaTypeProvider.getInstance(params.originalFile.project)
        } else {
            null
        }
}
