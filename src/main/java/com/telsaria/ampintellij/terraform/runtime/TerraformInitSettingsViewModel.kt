/*
 * Bundles the inputs for the init dialog and derives a backend view model from the stored backend
 * settings.
 */
package com.telsaria.ampintellij.terraform.runtime

import com.telsaria.ampintellij.terraform.backends.TerraformBackendSupport
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.intellij.openapi.project.Project

class TerraformInitSettingsViewModel(
    val project: Project,
    val tfConfiguration: TFConfiguration,
    val settings: StoredTerraformSettings,
    val backendSupport: TerraformBackendSupport.WithConfigurable?
) {

    /**
     * This is null when no backend support is given, which leaves the dialog without a backend
     * panel.
     */
    val backendViewModel = backendSupport?.createViewModel(project, tfConfiguration, settings.backend)

}
