/*
 * A named block-body attribute whose value can be replaced in place.
 */
package com.telsaria.ampintellij.terraform.model.hcl

interface TFBlockAttr : TFBlockBodyElement {
    val name: String
    val value: TFHclExpression?

    fun setValue(value: TFHclExpression)
}
