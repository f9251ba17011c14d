/*
 * Exposes an HIL literal holding a number token as a TFHclNumber; of returns null for literals
 * without one.
 */
package com.telsaria.ampintellij.terraform.hcl.psi

import com.telsaria.ampintellij.terraform.model.hcl.TFElementPsi
import com.telsaria.ampintellij.terraform.model.hcl.TFHclNumber
import org.intellij.terraform.hil.psi.ILLiteralExpression

internal class TFHilNumberPsi private constructor(element: ILLiteralExpression) : TFHilExpressionPsi<ILLiteralExpression>(element), TFHclNumber {
    override val value: Number
        get() = readActionCached("value") {
            // Int parsing is tried before Double, so "42" gives Int 42 and "1.5" gives Double 1.5;
            // text matching neither falls back to 0.
            it.number?.text?.toIntOrNull() ?: it.number?.text?.toDoubleOrNull()
        } ?: 0

    companion object {
        fun of(psi: ILLiteralExpression): TFHilNumberPsi? = if (psi.number != null) TFElementPsi.of(psi, ::TFHilNumberPsi) else null
    }
}
