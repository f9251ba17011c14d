/*
 * Wraps an HCL boolean literal node as a model boolean expression, reading its value through a
 * cached read action.
 */
package com.telsaria.ampintellij.terraform.hcl.psi

import com.telsaria.ampintellij.terraform.model.hcl.TFElementPsi
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBoolean
import org.intellij.terraform.hcl.psi.HCLBooleanLiteral

class TFHclBooleanPsi private constructor(psi: HCLBooleanLiteral) : TFHclExpressionPsi<HCLBooleanLiteral>(psi), TFHclBoolean {

    override val value: Boolean
        get() = readActionCached("value") { it.value } ?: false

    companion object {
        fun of(psi: HCLBooleanLiteral): TFHclBooleanPsi = of(psi) { TFHclBooleanPsi(it) }
    }
}
