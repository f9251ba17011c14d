/*
 * Supplies the Terraform executable path from the project's Terraform settings, and returns null
 * instead of a blank string when no tool path is configured.
 */
package com.telsaria.ampintellij.terraform.hcl.runtime

import com.telsaria.ampintellij.terraform.runtime.TerraformExecutableProvider
import com.intellij.openapi.project.Project
import org.intellij.terraform.runtime.TfProjectSettings

class HclTerraformExecutableProvider : TerraformExecutableProvider {
    override fun getExecutablePath(project: Project): String? {
        val toolPath = TfProjectSettings.getInstance(project).state.toolPath
        return if (toolPath.isBlank()) null else toolPath
    }
}
