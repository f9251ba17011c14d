/*
 * Wraps one attribute of a locals block as a configuration element, rereading its name and value
 * on each access.
 */
package com.telsaria.ampintellij.terraform.model

import com.telsaria.ampintellij.terraform.model.hcl.TFBlockAttr
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression

class TFLocal(val hclAttr: TFBlockAttr): TFConfigurationElement {
    val name: String get() = hclAttr.name
    val value: TFHclExpression? get() = hclAttr.value

    /**
     * An attribute named region yields local.region.
     */
    override val ref: String get() = "local.$name"

    companion object {
        fun of(hclAttr: TFBlockAttr): TFLocal {
            return TFLocal(hclAttr)
        }
    }
}
