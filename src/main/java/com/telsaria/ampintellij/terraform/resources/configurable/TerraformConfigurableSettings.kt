/*
 * Reads the project's TerraformSettings and exposes the kube CRD provider. It uses "kubectl" when
 * no value is stored.
 */
package com.telsaria.ampintellij.terraform.resources.configurable

import com.telsaria.ampintellij.terraform.settings.TerraformSettings
import com.intellij.openapi.project.Project

class TerraformConfigurableSettings(val kubeCrdProvider: String) {

  companion object {

    fun getInstance(project: Project): TerraformConfigurableSettings {
      val storedSettings = TerraformSettings.getState(project)
      val kubeCrdProvider = storedSettings.kubeCrdProvider ?: "kubectl"
      return TerraformConfigurableSettings(kubeCrdProvider)
    }
  }
}
