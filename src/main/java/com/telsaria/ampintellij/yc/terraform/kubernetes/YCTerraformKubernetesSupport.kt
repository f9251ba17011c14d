/*
 * Connects a Kubernetes provider to a Yandex cluster resource and recognizes providers that are
 * already connected that way. fillProviderParameters writes host, certificate and token
 * expressions into the provider body, and matches later compares a provider's host expression with
 * a cluster reference.
 */
package com.telsaria.ampintellij.yc.terraform.kubernetes

import com.telsaria.ampintellij.terraform.kubernetes.provider.TerraformKubernetesSupport
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.getFieldRef
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.TFObjectBody
import com.telsaria.ampintellij.yc.terraform.utils.getOrCreateYandexClientConfig

class YCTerraformKubernetesSupport : TerraformKubernetesSupport {
    override fun fillProviderParameters(
        providerBody: TFObjectBody,
        clusterResource: TFResource,
        tfModel: TFConfiguration,
        fileName: String
    ) {
        val clientConfig = tfModel.getOrCreateYandexClientConfig(fileName)
        // Host and CA certificate come from the cluster's first master block; the token comes from
        // the iam_token field of the client config obtained for this file name.
        with(providerBody) { "cluster_ca_certificate" toExpr clusterResource.getFieldRef("master[0].cluster_ca_certificate") }
        with(providerBody) { "host" toExpr clusterResource.getFieldRef("master[0].external_v4_endpoint") }
        with(providerBody) { "token" toExpr clientConfig.getFieldRef("iam_token") }
    }

    override fun matches(tfResource: TFResource, providerParameters: Map<String, TFHclExpression>): Boolean {
        // A provider belongs to this cluster only when its host expression text begins with the
        // whole cluster reference, not just part of a longer name; a missing host never matches.
        val host = providerParameters["host"]?.asText()
        // getOrNull yields null when the host is exactly the reference, and that case counts as a
        // match; for reference c.k, host c.k.master matches but c.k2 and c.k_x do not.
        return host != null && host.startsWith(tfResource.ref) &&
            (host.getOrNull(tfResource.ref.length)?.let { !it.isLetterOrDigit() && it != '_' && it != '-' } ?: true)
    }
}
