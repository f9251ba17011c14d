/*
 * Wraps a HIL select expression as a TFHclSelect: field is the selected part and parent is the
 * expression it is selected from, each parsed on access through readActionCached.
 */
package com.telsaria.ampintellij.terraform.hcl.psi

import com.telsaria.ampintellij.terraform.model.hcl.TFElementPsi
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.TFHclSelect
import org.intellij.terraform.hil.psi.ILSelectExpression

internal class TFHilSelectPsi private constructor(psi: ILSelectExpression) : TFHilExpressionPsi<ILSelectExpression>(psi), TFHclSelect {
    override val field: TFHclExpression?
        get() = readActionCached("field") { it.field?.parse() }
    override val parent: TFHclExpression?
        get() = readActionCached("parent") { it.from.parse() }

    companion object {
        /**
         * Unlike the literal wrappers, this never returns null; every select expression is wrapped
         * through TFElementPsi.of.
         */
        fun of(psi: ILSelectExpression): TFHilSelectPsi = TFElementPsi.of(psi, ::TFHilSelectPsi)
    }
}
