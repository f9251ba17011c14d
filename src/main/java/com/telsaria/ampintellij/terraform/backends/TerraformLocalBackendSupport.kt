/*
 * Backend support for the local backend that adds no checks of its own and defers
 * required-parameter checking to the interface default.
 */
package com.telsaria.ampintellij.terraform.backends

import com.telsaria.ampintellij.terraform.model.TFBackend
import com.telsaria.ampintellij.terraform.runtime.TerraformBackendSettings

class TerraformLocalBackendSupport : TerraformBackendSupport {
    override fun checkRequiredParameters(backendModel: TFBackend?, settings: TerraformBackendSettings?): Boolean {
        return super.checkRequiredParameters(backendModel, settings)
    }
}
