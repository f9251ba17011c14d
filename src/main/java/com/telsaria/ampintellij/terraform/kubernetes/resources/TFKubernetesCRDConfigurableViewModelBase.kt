/*
 * Base view model for custom resource dialogs that fixes the resource type to whichever manifest
 * type the settings select, passing every other argument through unchanged.
 */
package com.telsaria.ampintellij.terraform.kubernetes.resources

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings

abstract class TFKubernetesCRDConfigurableViewModelBase(
    tfConfiguration: TFConfiguration,
    fileName: String?,
    defaultName: String,
    settings: TerraformConfigurableSettings
) : TFKubernetesConfigurableViewModelBase(tfConfiguration, fileName, settings.kubernetesManifestType, defaultName, settings)
