/*
 * Distinguishes a Terraform resource block from a data block when matching.
 */
package com.telsaria.ampintellij.terraform.resources

enum class TerraformResourceKind {
    RESOURCE,
    DATA
}
