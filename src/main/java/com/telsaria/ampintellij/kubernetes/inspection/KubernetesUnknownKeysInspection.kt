/*
 * Reports YAML keys that the KubernetesMetaTypeProvider schema does not know, and stands down
 * while the Kubernetes plugin is enabled.
 */
package com.telsaria.ampintellij.kubernetes.inspection

import com.telsaria.ampdepl.util.DeploymentPluginUtils
import com.telsaria.ampintellij.kubernetes.model.KubernetesMetaTypeProvider
import com.intellij.codeInspection.ProblemsHolder
import org.jetbrains.yaml.meta.impl.YamlUnknownKeysInspectionBase

class KubernetesUnknownKeysInspection : YamlUnknownKeysInspectionBase() {

    override fun getMetaTypeProvider(holder: ProblemsHolder): KubernetesMetaTypeProvider? =
        when {
            // A null provider leaves the base inspection with no schema, so nothing is checked.
            DeploymentPluginUtils.isKubernetesPluginEnabled -> null
            else -> KubernetesMetaTypeProvider.getInstance(holder.project)
        }

}
