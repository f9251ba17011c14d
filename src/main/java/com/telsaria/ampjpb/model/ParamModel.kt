/*
 * Mutable name and value pair implementing Param, built from two strings or copied from another
 * Param.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampintellij.ui.dialog.Param

class ParamModel: Param {
    override var name: String
    override var value: String
    constructor(name: String, value: String) {
        this@ParamModel.name = name
        this@ParamModel.value = value
    }
    constructor(param: Param) : this(param.name, param.value)
}
