/*
 * Handles the ingress-nginx Helm chart. It recognises matching existing resources and supplies a
 * view model fixed to this chart's repository and name. It also builds the shared Helm release
 * settings dialog for that view model.
 */
package com.telsaria.ampintellij.terraform.kubernetes.resources.helm

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.resources.SimpleTerraformResource
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.intellij.openapi.project.Project

class TFIngressNginx : SimpleTerraformResource {
  /**
   * A resource matches only when both the chart name and the repository URL are equal to the
   * values this view model writes, so the same chart from another repository is not claimed.
   */
  override fun isApplicable(resource: TFResource): Boolean {
    return resource.hasStringProperty("chart", "ingress-nginx")
           && resource.hasStringProperty("repository", "https://kubernetes.github.io/ingress-nginx")
  }


  override fun createConfigurableViewModel(tfConfiguration: TFConfiguration,
                                           fileName: String?,
                                           settings: TerraformConfigurableSettings): ConfigurableViewModel {
    return ConfigurableViewModel(tfConfiguration, fileName, settings)
  }

  /**
   * The default name "ingress_nginx" yields the release name "ingress-nginx", and the inherited
   * default namespace is also "ingress-nginx".
   */
  class ConfigurableViewModel(tfConfiguration: TFConfiguration,
                              fileName: String?,
                              settings: TerraformConfigurableSettings)
    : TFHelmReleaseViewModelBase(tfConfiguration, fileName, "ingress_nginx", settings) {

    override val chartRepository: String get() = "https://kubernetes.github.io/ingress-nginx"
    override val chartName: String get() = "ingress-nginx"
  }

  /**
   * Returns null when given a view model of any other type, since the dialog is typed to this
   * chart's view model.
   */
  override fun createConfigurable(project: Project,
                                  vm: TerraformResourceConfigurableViewModel): TFHelmReleaseConfigurable<ConfigurableViewModel>? {
    val model = vm as? ConfigurableViewModel
    return model?.let { TFHelmReleaseConfigurable(project, it) }
  }
}
