/*
 * Gives access to a set of resource supports, either as a list or one at a time by id, and is
 * itself registered through the extension point named below.
 */
package com.telsaria.ampintellij.terraform.resources

import com.intellij.openapi.extensions.ExtensionPointName

interface TerraformResourceSupportProvider {

    val resourceSupports: List<TerraformResourceSupport>

    /**
     * Returns null when no support has the given id.
     */
    fun findResourceSupport(id: String): TerraformResourceSupport?

    companion object {
        val EP_NAME = ExtensionPointName<TerraformResourceSupportProvider>("com.telsaria.ampintellij.terraform.resourceSupportProvider")
    }
}
