/*
 * Base file names, without extension, that can be passed as the fileName argument of
 * isTerraformFile.
 */
package com.telsaria.ampintellij.terraform.util

object CommonTerraformFiles {

    const val BACKEND = "backend"
    const val MAIN = "main"
    const val OUTPUTS = "outputs"
    const val PROVIDERS = "providers"
    const val TERRAFORM = "terraform"
    const val VARIABLES = "variables"
    const val LOCALS = "locals"
    const val OVERRIDE = "override"

}
