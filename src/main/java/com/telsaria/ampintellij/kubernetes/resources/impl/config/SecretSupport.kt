/*
 * Registers Secret as a simple resource by naming its plain Kubernetes template and its Helm chart
 * template.
 */
package com.telsaria.ampintellij.kubernetes.resources.impl.config

import com.telsaria.ampintellij.kubernetes.resources.KubernetesResourceSupport

class SecretSupport : KubernetesResourceSupport.Simple() {

    override val kubernetesResourceTemplate = "com.telsaria.ampintellij.kubernetes.resource.secret.yaml"
    override val helmResourceTemplate = "com.telsaria.ampintellij.kubernetes.helm.resource.secret.yaml"
}
