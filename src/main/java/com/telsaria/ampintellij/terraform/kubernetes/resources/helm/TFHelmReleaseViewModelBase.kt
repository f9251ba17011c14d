/*
 * Holds the shared view model for dialogs that add a Helm release resource for a fixed chart.
 * Subclasses supply the chart repository and chart name. createResource turns the current property
 * values into a resource block under a "helm" provider, which it finds or creates. The block gets
 * release name, repository, chart, optional version and namespace, and configureResource then lets
 * a subclass append further settings to the same block.
 */
package com.telsaria.ampintellij.terraform.kubernetes.resources.helm

import com.telsaria.ampintellij.terraform.kubernetes.resources.KubernetesTFResourceTypes
import com.telsaria.ampintellij.terraform.kubernetes.resources.TFKubernetesConfigurableViewModelBase
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.util.tfStringProperty

/**
 * defaultName is passed to the base unchanged, and createResource later turns its underscores into
 * hyphens to form the release name.
 */
abstract class TFHelmReleaseViewModelBase(tfConfiguration: TFConfiguration,
                                          fileName: String?,
                                          defaultName: String,
                                          settings: TerraformConfigurableSettings)
  : TFKubernetesConfigurableViewModelBase(tfConfiguration, fileName, KubernetesTFResourceTypes.HELM_RELEASE,
                                          defaultName, settings) {

  /**
   * Starts as null, so the "version" entry is written with no value unless the user picks one.
   */
  val versionProp = graph.property<String?>(null)
  /**
   * defaultNamespace is read here while the base class is still being built, so an override of it
   * or of chartName must not depend on fields of the subclass.
   */
  val namespaceProp = graph.tfStringProperty(defaultNamespace)

  abstract val chartRepository: String
  abstract val chartName: String
  /**
   * With no override, a chart named "ingress-nginx" gets the namespace "ingress-nginx".
   */
  open val defaultNamespace: String get() = chartName

  override fun createResource(): TFResource? {
    // The release name must be set before this call, or the !! throws; for example "ingress_nginx"
    // becomes "ingress-nginx".
    return addResource(provider = findOrCreateProvider("helm")) {
      "name".to(tfNameProp.get()!!.replace('_', '-'))
      "repository".to(chartRepository)
      "chart".to(chartName)
      "version".to(versionProp.get())
      "namespace".toExpr(namespaceProp.get()!!.createVariableIfMissing("string").toExpr())
      "create_namespace".to(true)
      // Runs last, so entries a subclass adds come after the standard ones in the same block.
      configureResource(this)
    }
  }

  // Hook for subclasses to add chart-specific settings to the release block
  open fun configureResource(resourceBody: TFHclBlock) {

  }
}
