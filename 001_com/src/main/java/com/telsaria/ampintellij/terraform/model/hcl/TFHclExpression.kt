package com.telsaria.ampintellij.terraform.model.hcl

/**
 * Every expression must render itself back to HCL source text.
 */
interface TFHclExpression : TFHclElement {
    fun asText(): String
}
