/*
 * Wraps a HIL expression PSI element as a raw expression whose text is the element's own source
 * text, without mapping it to a more specific expression type. Instances come only from of, which
 * hands the private constructor to TFElementPsi.of.
 */
package com.telsaria.ampintellij.terraform.hcl.psi

import com.telsaria.ampintellij.terraform.model.hcl.RawTFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.TFElementPsi
import org.intellij.terraform.hil.psi.ILExpression

class RawTFHilExpressionPsi<T : ILExpression> private constructor(
    element: T
) : TFHilExpressionPsi<T>(element), RawTFHclExpression {

    override val expressionAsText: String get() = asText()

    companion object {
        fun of(psi: ILExpression): RawTFHilExpressionPsi<ILExpression> {
            return TFElementPsi.of(psi) { RawTFHilExpressionPsi(it) }
        }
    }
}
