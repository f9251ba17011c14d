/*
 * Extends TerraformResource with a per-resource applicability check, and supplies Default, the
 * implementation used when an extension names no class of its own.
 */
package com.telsaria.ampintellij.terraform.resources

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurable
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.intellij.openapi.project.Project

interface SimpleTerraformResource : TerraformResource {

    /**
     * SimpleTerraformResourceSupport.matches calls this only after type and kind already agree.
     * Returning false rejects just that one resource.
     */
    fun isApplicable(resource: TFResource): Boolean = true

    /**
     * Both factories return null, so resources backed by this class have no configurable.
     * hasConfigurable detects that case by checking for this class.
     */
    class Default : SimpleTerraformResource {

        override fun createConfigurableViewModel(
            tfConfiguration: TFConfiguration,
            fileName: String?,
            settings: TerraformConfigurableSettings
        ): TerraformResourceConfigurableViewModel? {
            return null
        }

        override fun createConfigurable(
            project: Project,
            vm: TerraformResourceConfigurableViewModel
        ): TerraformResourceConfigurable? {
            return null
        }
    }

}
