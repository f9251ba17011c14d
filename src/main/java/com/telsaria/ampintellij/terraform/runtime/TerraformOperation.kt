/*
 * Terraform subcommands, each with a display title, the command word and extra flags. INIT has no
 * extra flags.
 */
package com.telsaria.ampintellij.terraform.runtime

enum class TerraformOperation(val title: String, val cmd: String, vararg val additionalFlags: String) {
    INIT("Init", "init"),
    PLAN("Plan", "plan", "-input=false"),
    APPLY("Apply", "apply", "-auto-approve"),
    DESTROY("Destroy", "destroy", "-auto-approve"),
    SHOW("Show", "show", "-json"),
}
