/*
 * Holds the designer key returned by the Terraform palette provider.
 */
package com.telsaria.ampintellij.terraform.designer

object TerraformDesignerConst {
    const val KEY = "terraformDesigner"
}
