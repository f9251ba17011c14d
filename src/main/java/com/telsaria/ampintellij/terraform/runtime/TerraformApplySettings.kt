/*
 * Bundles read-only variable and environment maps into one value.
 */
package com.telsaria.ampintellij.terraform.runtime

class TerraformApplySettings(val variables: Map<String, String>, val envs: Map<String, String>)
