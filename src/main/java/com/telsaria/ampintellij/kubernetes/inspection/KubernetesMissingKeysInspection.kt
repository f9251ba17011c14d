/*
 * Reports required YAML keys that are missing, checked against the schema from
 * KubernetesMetaTypeProvider, and stands down while the Kubernetes plugin is enabled.
 */
package com.telsaria.ampintellij.kubernetes.inspection

import com.telsaria.ampdepl.util.DeploymentPluginUtils
import com.telsaria.ampintellij.kubernetes.model.KubernetesMetaTypeProvider
import com.intellij.codeInspection.ProblemsHolder
import org.jetbrains.yaml.meta.impl.YamlMissingKeysInspectionBase

class KubernetesMissingKeysInspection : YamlMissingKeysInspectionBase() {

    override fun getMetaTypeProvider(holder: ProblemsHolder): KubernetesMetaTypeProvider? =
        when {
            // A null provider leaves the base inspection with no schema, so nothing is checked.
            DeploymentPluginUtils.isKubernetesPluginEnabled -> null
            else -> KubernetesMetaTypeProvider.getInstance(holder.project)
        }

}
