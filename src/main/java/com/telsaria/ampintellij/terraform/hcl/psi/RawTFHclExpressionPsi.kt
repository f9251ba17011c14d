/*
 * Wraps any HCL PSI element as a raw expression whose text is the element's own source text,
 * without mapping it to a more specific expression type. Instances come only from of, which hands
 * the private constructor to TFElementPsi.of.
 */
package com.telsaria.ampintellij.terraform.hcl.psi

import com.telsaria.ampintellij.terraform.model.hcl.RawTFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.TFElementPsi
import org.intellij.terraform.hcl.psi.HCLElement

class RawTFHclExpressionPsi<T : HCLElement> private constructor(
    element: T
) : TFHclExpressionPsi<T>(element), RawTFHclExpression {

    override val expressionAsText: String get() = asText()

    companion object {
        fun of(psi: HCLElement): RawTFHclExpressionPsi<HCLElement> {
            return TFElementPsi.of(psi) { RawTFHclExpressionPsi(it) }
        }
    }
}
