/*
 * Renders a string as a double-quoted Terraform literal, stripping any existing surrounding quotes
 * first, so hello and "hello" both give "hello".
 */
package com.telsaria.ampintellij.terraform.util

import com.intellij.openapi.util.text.StringUtil

class TFStringValue(var value: String) : TFValue {

    override fun toExpr(): String {
        return """"${StringUtil.unquoteString(value)}""""
    }

}
