/*
 * Wraps an HCL object holding a provider requirement, with source and version read as strings from
 * it. create builds such an object from the two values, and version may be null.
 */
package com.telsaria.ampintellij.terraform.model

import com.telsaria.ampintellij.terraform.model.hcl.TFHclObject
import com.telsaria.ampintellij.terraform.model.hcl.getStringValue
import com.telsaria.ampintellij.terraform.model.hcl.tfObject

class TFProviderRequirement(val tfObject: TFHclObject) {
    val source: String? get() = tfObject.getStringValue("source")
    val version: String? get() = tfObject.getStringValue("version")

    companion object {
        fun create(
            source: String,
            version: String?
        ) = TFProviderRequirement(
            tfObject {
                "source".to(source)
                "version".to(version)
            }
        )
    }
}
