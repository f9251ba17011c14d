/*
 * A plain mutable Param. The second constructor copies another Param's current name and value.
 */
package com.telsaria.ampintellij.ui.dialog

class ParamModel(
        override var name: String,
        override var value: String
) : Param {
    constructor(param: Param) : this(param.name, param.value)
}
