package com.telsaria.ampintellij.terraform.kubernetes.resources

import com.telsaria.ampintellij.terraform.resources.TFResourceType
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings

/**
 * Any provider setting other than "kubectl", including null, falls back to the kubernetes
 * provider's manifest type.
 */
val TerraformConfigurableSettings.kubernetesManifestType: TFResourceType
    get() = if (kubeCrdProvider == "kubectl") KubernetesTFResourceTypes.KUBECTL_MANIFEST else KubernetesTFResourceTypes.KUBERNETES_MANIFEST
