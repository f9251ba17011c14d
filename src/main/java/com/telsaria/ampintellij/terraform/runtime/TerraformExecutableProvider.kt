/*
 * Extension point through which other plugins can supply a Terraform executable path for a
 * project.
 */
package com.telsaria.ampintellij.terraform.runtime

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface TerraformExecutableProvider {
    fun getExecutablePath(project: Project): String?
    companion object {
        val EP_NAME = ExtensionPointName.create<TerraformExecutableProvider>("com.telsaria.ampintellij.terraform.executableProvider")
        fun getExecutablePath(project: Project): String? {
            // Asks the registered extensions in list order and returns the first non-null path; it
            // returns null when there are no extensions or none of them answers.
            EP_NAME.extensionList.forEach {
                val path = it.getExecutablePath(project)
                if (path != null) {
                    return path
                }
            }
            return null
        }
    }
}
