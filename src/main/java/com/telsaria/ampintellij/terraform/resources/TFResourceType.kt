/*
 * Value key for a resource type made of provider, type name and kind. Data-class equality makes it
 * usable as a map key, and the two factories fix the kind.
 */
package com.telsaria.ampintellij.terraform.resources

data class TFResourceType(
    val providerId: String,
    val type: String,
    val kind: TerraformResourceKind
) {

    val isData: Boolean
        get() = kind == TerraformResourceKind.DATA

    companion object {

        fun resource(providerId: String, type: String) = TFResourceType(providerId, type, TerraformResourceKind.RESOURCE)

        fun dataSource(providerId: String, type: String) = TFResourceType(providerId, type, TerraformResourceKind.DATA)
    }
}
