/*
 * Stores an attribute name and a non-null value that setValue overwrites, keeping the same object.
 */
package com.telsaria.ampintellij.terraform.model.hcl

internal class TFBlockAttrMutable(private val myName: String, private var myValue: TFHclExpression) : TFBlockAttr {
    override val name: String get() = myName
    override val value: TFHclExpression get() = myValue
    override fun setValue(value: TFHclExpression) {
        myValue = value
    }
}
