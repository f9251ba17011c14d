/*
 * Base view model for Kubernetes resource dialogs that keeps the provider and cluster picked in
 * the header and turns them into a usable Terraform provider instance. It also emits manifest
 * resources in the form the settings choose. addKubernetesManifest resolves the provider through
 * findOrCreateProvider before calling addResource, so any missing provider is added to the
 * configuration ahead of the resource that uses it. getManifestFieldRef then builds references
 * into those manifests for either manifest flavour.
 */
package com.telsaria.ampintellij.terraform.kubernetes.resources

import com.telsaria.ampintellij.terraform.kubernetes.provider.AbstractKubernetesClientProvider
import com.telsaria.ampintellij.terraform.kubernetes.util.findProviderInstanceForCluster
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFProvider
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.getFieldRef
import com.telsaria.ampintellij.terraform.model.getFullTypeName
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.TFHclFunction
import com.telsaria.ampintellij.terraform.model.hcl.TFObjectBody
import com.telsaria.ampintellij.terraform.model.hcl.tfObject
import com.telsaria.ampintellij.terraform.providers.TFProviderService
import com.telsaria.ampintellij.terraform.providers.TerraformProviderService
import com.telsaria.ampintellij.terraform.resources.TFResourceType
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.terraform.util.TerraformResourceReference
import com.intellij.openapi.observable.properties.GraphProperty

abstract class TFKubernetesConfigurableViewModelBase(
    tfConfiguration: TFConfiguration,
    fileName: String?,
    resourceType: TFResourceType,
    defaultName: String,
    settings: TerraformConfigurableSettings
) : TerraformResourceConfigurableViewModel(tfConfiguration, fileName, resourceType, defaultName, settings) {
    /**
     * Cluster resource chosen in the header; null skips the per-cluster lookup and leaves any
     * newly added provider without a cluster reference.
     */
    val clusterProp = graph.property<TFResource?>(null)
    /**
     * Provider chosen in the header; it is returned unchanged when its bean has the requested id.
     */
    val providerProp = graph.property<TFProvider?>(null)


    // Reuses the selected provider when it matches, otherwise looks up or silently adds one for the target provider
    protected fun findOrCreateProvider(providerId: String): TFProvider? {
        // An unknown id, or a provider that is not a Kubernetes client provider, yields null.
        val targetProviderBean = TerraformProviderService.getInstance().findProvider(providerId) ?: return null
        val targetProviderSupport = targetProviderBean.instance as? AbstractKubernetesClientProvider ?: return null

        val selectedProvider = providerProp.get()
        val cluster = clusterProp.get()

        // A selected provider whose bean can't be resolved, or one of another type while a cluster
        // is set, falls through to the cluster lookup below.
        if (selectedProvider != null) {
            val providerBean = TerraformProviderService.getInstance().findForProvider(selectedProvider, tfConfiguration)
            if (providerBean != null) {
                if (providerBean.id == providerId) {
                    return selectedProvider
                } else if (cluster == null) {
                    // With no cluster, the new provider inherits connection attributes extracted
                    // from the selected provider's block, for example when a kubernetes provider
                    // is selected but a kubectl one is needed. An empty map is used if that
                    // provider can't extract them.
                    val model = targetProviderSupport.createConfigurableViewModel(tfConfiguration) as? AbstractKubernetesClientProvider.ConfigurableViewModel
                    model?.providerAttributesProp?.set((providerBean.instance as? AbstractKubernetesClientProvider)?.extractProviderProperties(selectedProvider.block) ?: emptyMap())

                    return TFProviderService.getInstance().addProviderSilently(tfConfiguration, targetProviderBean, model)

                }
            }
        }

        // An existing provider instance already tied to this cluster is preferred over adding
        // another one.
        if (cluster != null) {
            val provider = this.tfConfiguration.findProviderInstanceForCluster(targetProviderBean, cluster)
            if (provider != null) return provider
        }

        val model = targetProviderSupport.createConfigurableViewModel(tfConfiguration) as? AbstractKubernetesClientProvider.ConfigurableViewModel
        // The new provider refers to the cluster through its .id attribute; with no cluster the
        // property is set to null.
        model?.clusterProp?.set(cluster?.let { TerraformResourceReference(it, null, ".id") })

        return TFProviderService.getInstance().addProviderSilently(tfConfiguration, targetProviderBean, model)
    }

    protected fun addKubernetesManifest(
        preferredName: String? = null,
        dependsOn: List<TFHclExpression> = emptyList(),
        init: TFObjectBody.() -> Unit = {}
    ): TFResource? {
        // The type is read from settings on each call, so a changed kubeCrdProvider affects every
        // later manifest.
        val resourceType = settings.kubernetesManifestType
        // Resolving the provider first may add a provider block to the configuration as a side
        // effect.
        val provider = findOrCreateProvider(resourceType.providerId)
        return addResource(resourceType, preferredName, provider) {
            // init fills a single object: kubernetes_manifest stores it under manifest, while
            // kubectl_manifest stores it as yaml_body = yamlencode({...}).
            if (resourceType == KubernetesTFResourceTypes.KUBERNETES_MANIFEST) {
                "manifest".to(tfObject {
                    init()
                })
            } else if (resourceType == KubernetesTFResourceTypes.KUBECTL_MANIFEST) {
                "yaml_body".to(
                    TFHclFunction.of("yamlencode", tfObject { init() })
                )
            }

            "depends_on".to(dependsOn)
        }
    }


    // kubectl manifests expose only some fields as attributes; the rest are read from the decoded YAML body
    protected fun TFResource.getManifestFieldRef(field: String) = when {
        // For kubernetes_manifest, the field "metadata.name" is looked up as the path
        // manifest.metadata.name.
        type == tfConfiguration.getFullTypeName("kubernetes", "manifest") ->
            getFieldRef("manifest.$field")

        type == tfConfiguration.getFullTypeName("kubectl", "manifest") -> {
            // For example, "spec.replicas" has no kubectl attribute, so it becomes the raw text
            // yamldecode(<ref>.yaml_body).spec.replicas.
            when (field) {
                "apiVersion" -> getFieldRef("api_version")
                "metadata.name" -> getFieldRef("name")
                "kind" -> getFieldRef("kind")
                "metadata.namespace" -> getFieldRef("namespace")
                else -> "yamldecode(${ref}.yaml_body).$field"
            }
        }

        else -> getFieldRef(field)
    }
}
