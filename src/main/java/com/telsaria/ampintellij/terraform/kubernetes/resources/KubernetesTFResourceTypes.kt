/*
 * Declares the Terraform resource and data source types that the Kubernetes configurables
 * generate, and picks which manifest resource type to emit from the configured CRD provider.
 */
package com.telsaria.ampintellij.terraform.kubernetes.resources

import com.telsaria.ampintellij.terraform.resources.TFResourceType
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings

object KubernetesTFResourceTypes {
    val HELM_RELEASE = TFResourceType.resource("helm", "release")
    val KUBERNETES_NAMESPACE = TFResourceType.resource("kubernetes", "namespace")
    val KUBERNETES_NAMESPACE_DATA = TFResourceType.dataSource("kubernetes", "namespace")
    val KUBERNETES_SECRET = TFResourceType.resource("kubernetes", "secret")

    val KUBERNETES_MANIFEST = TFResourceType.resource("kubernetes", "manifest")
    val KUBECTL_MANIFEST = TFResourceType.resource("kubectl", "manifest")

}

/**
 * Only the exact value "kubectl" selects kubectl_manifest; any other value falls back to
 * kubernetes_manifest.
 */
val TerraformConfigurableSettings.kubernetesManifestType: TFResourceType
    get() = if (kubeCrdProvider == "kubectl") KubernetesTFResourceTypes.KUBECTL_MANIFEST else KubernetesTFResourceTypes.KUBERNETES_MANIFEST
