/*
 * Wraps an HCL number literal, exposing its parsed numeric value.
 */
package com.telsaria.ampintellij.terraform.hcl.psi

import com.telsaria.ampintellij.terraform.model.hcl.TFElementPsi
import com.telsaria.ampintellij.terraform.model.hcl.TFHclNumber
import org.intellij.terraform.hcl.psi.HCLNumberLiteral

class TFHclNumberPsi private constructor(psi: HCLNumberLiteral) : TFHclExpressionPsi<HCLNumberLiteral>(psi), TFHclNumber {

    companion object {
        fun of(psi: HCLNumberLiteral) = TFElementPsi.of(psi) { TFHclNumberPsi(it) }
    }

    override val value: Number
        get() = readActionCached("value") { it.value } ?: 0
}
