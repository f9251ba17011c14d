/*
 * Renders a variable name as a Terraform reference, so region becomes var.region.
 */
package com.telsaria.ampintellij.terraform.util

class TFVariableValue(var variable: String) : TFValue {

    override fun toExpr(): String {
        return "var.$variable"
    }

}
