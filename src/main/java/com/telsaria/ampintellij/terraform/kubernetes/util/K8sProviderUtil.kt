/*
 * Finds the Terraform provider blocks in a configuration that are set up to reach a given cluster
 * resource. The main overload gets the Kubernetes support that matches the cluster resource and
 * resolves the provider's local name from its source. It then returns the first provider block
 * whose extracted client properties match the cluster. The other two overloads call it for every
 * registered provider bean or for one bean looked up by id.
 */
package com.telsaria.ampintellij.terraform.kubernetes.util

import com.telsaria.ampintellij.terraform.kubernetes.provider.AbstractKubernetesClientProvider
import com.telsaria.ampintellij.terraform.kubernetes.provider.TerraformKubernetesSupportService
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFProvider
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.utils.findProviderName
import com.telsaria.ampintellij.terraform.model.utils.getProvidersByName
import com.telsaria.ampintellij.terraform.providers.TerraformProviderBean
import com.telsaria.ampintellij.terraform.providers.TerraformProviderService

fun TFConfiguration.findProviderInstanceForCluster(
    providerBean: TerraformProviderBean,
    clusterResource: TFResource
): TFProvider? {
    // Returns null when no support exists for this cluster resource or the provider source has no
    // name in this configuration.
    val kubernetesSupport = TerraformKubernetesSupportService.getInstance().getForClusterResource(this, clusterResource) ?: return null
    val providerName = findProviderName(providerBean.source) ?: return null
    return getProvidersByName(providerName).firstOrNull {
        // A block is skipped when the bean is not a Kubernetes client provider or no properties
        // can be extracted from it. Only the first matching block is returned.
        val k8sProviderConfig = (providerBean.instance as? AbstractKubernetesClientProvider)
            ?.extractProviderProperties(it.block)
            ?: return@firstOrNull false
        return@firstOrNull kubernetesSupport.instance.matches(clusterResource, k8sProviderConfig)
    }
}

fun TFConfiguration.findProvidersForCluster(clusterResource: TFResource): List<TFProvider> {
    // Beans with no matching block are dropped, so the list holds at most one provider per
    // registered bean.
    return TerraformProviderService.getInstance().getProviders().mapNotNull {
        findProviderInstanceForCluster(it, clusterResource)
    }
}

/**
 * Returns null if the id is unknown or no block matches the cluster.
 */
fun TFConfiguration.findProviderInstanceForCluster(providerId: String, clusterResource: TFResource)
        = TerraformProviderService.getInstance().findProvider(providerId)?.let { findProviderInstanceForCluster(it, clusterResource) }
