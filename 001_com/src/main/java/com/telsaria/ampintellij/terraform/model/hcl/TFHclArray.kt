package com.telsaria.ampintellij.terraform.model.hcl

interface TFHclArray : TFHclExpression {
    /**
     * Items in written order.
     */
    val items: List<TFHclExpression>
}
