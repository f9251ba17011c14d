/*
 * The interface declares two lookups over Kubernetes YAML, and its companion runs each lookup over
 * every registered extension of this point. Variables from all providers are merged into one map,
 * where a later provider's value replaces an earlier one for the same name, and references are
 * joined in extension order.
 */
package com.telsaria.ampintellij.kubernetes

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue

/**
 * Provides access to environment variables defined in certain Kubernetes resources
 */
interface KubernetesEnvironmentProvider {
    fun getEnvironmentVariables(resourcePsi: YAMLDocument): Map<String, String>
    fun getEnvironmentNameReferences(name: String, psi: YAMLKeyValue): List<PsiElement>

    companion object {
        val EP_NAME: ExtensionPointName<KubernetesEnvironmentProvider> = ExtensionPointName.create("com.telsaria.ampintellij.kubernetes.envProvider")
        fun getEnvironmentVariables(resourcePsi: YAMLDocument): Map<String, String> =
                EP_NAME.getExtensionList().flatMap { it.getEnvironmentVariables(resourcePsi).toList() }.toMap()
        // Results are not deduplicated, so two providers returning the same element list it twice.
        fun getEnvironmentNameReferences(name: String, psi: YAMLKeyValue): List<PsiElement> =
                EP_NAME.getExtensionList().flatMap { it.getEnvironmentNameReferences(name, psi) }
    }
}
