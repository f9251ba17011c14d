/*
 * Wraps a HIL variable reference as a TFHclIdentifier whose value is the text of its id token.
 */
package com.telsaria.ampintellij.terraform.hcl.psi

import com.telsaria.ampintellij.terraform.model.hcl.TFElementPsi
import com.telsaria.ampintellij.terraform.model.hcl.TFHclIdentifier
import org.intellij.terraform.hil.psi.ILVariable

internal class TFHilVariablePsi private constructor(psi: ILVariable) : TFHilExpressionPsi<ILVariable>(psi), TFHclIdentifier {
    /**
     * A variable without an id token yields an empty string rather than null.
     */
    override val value: String
        get() = readActionCached("value") { it.id?.text } ?: ""

    companion object {
        fun of(psi: ILVariable): TFHilVariablePsi = TFElementPsi.of(psi, ::TFHilVariablePsi)
    }
}
