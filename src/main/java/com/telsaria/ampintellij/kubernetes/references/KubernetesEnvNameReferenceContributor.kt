/*
 * Registers one reference provider on YAML `name` key-values whose grandparent PSI element matches
 * a pod container env item, so env variable names there get references from the shared provider
 * instance.
 */
package com.telsaria.ampintellij.kubernetes.references

import com.telsaria.ampintellij.docker.compose.psi.YamlPatterns
import com.telsaria.ampintellij.kubernetes.KubernetesPatterns
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar

/**
 * Registers references for the `name` key of env items inside pod containers.
 */
class KubernetesEnvNameReferenceContributor : PsiReferenceContributor() {
    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        registrar.registerReferenceProvider(
            YamlPatterns.yamlKeyValue("name").withSuperParent(2, KubernetesPatterns.podContainerEnvItem),
            KubernetesEnvNameReferenceProvider.INSTANCE
        )
    }
}
