/*
 * Recognizes Kubernetes manifests in YAML. A document counts when its top-level mapping yields
 * text for both apiVersion and kind. A file counts when it is a Helm template or contains at least
 * one such document.
 */
package com.telsaria.ampintellij.kubernetes

import com.telsaria.ampintellij.kubernetes.helm.isHelmTemplateFile
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.getKeyTextValue
import com.telsaria.ampintellij.kubernetes.schema.ResourceId
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.intellij.psi.PsiFile
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping

/**
 * These are kinds whose spec carries a pod template. Matching against a document's kind is exact
 * and case-sensitive.
 */
val WORKLOAD_RESOURCES_KINDS = listOf(
    "Deployment",
    "ReplicaSet",
    "ReplicationController",
    "StatefulSet",
    "DaemonSet",
    "Job",
    "CronJob"
)

/**
 * Returns null when the top-level value is not a mapping, for example a scalar or sequence
 * document, or when either key yields no text value.
 */
fun YAMLDocument.getKubernetesResourceId(): ResourceId? {
    val topLevelValue = topLevelValue
    if (topLevelValue is YAMLMapping) {
        val apiVersion = topLevelValue.getKeyTextValue("apiVersion")
        val kind = topLevelValue.getKeyTextValue("kind")
        if (apiVersion != null && kind != null) {
            return ResourceId.create(apiVersion, kind)
        }
    }
    return null
}

fun YAMLDocument.isKubernetesDocument(): Boolean {
    return getKubernetesResourceId() != null
}

// Helm templates count as Kubernetes files; other YAML files need at least one Kubernetes document
fun PsiFile.isKubernetesFile() = CachedValuesManager.getCachedValue(this) {
    CachedValueProvider.Result(
        if (this is YAMLFile) this.isHelmTemplateFile() || this.documents.any { it.isKubernetesDocument() }
        else false,
        this)
}
