/*
 * Wraps a HIL function call. It exposes the callee as an identifier and each argument as an
 * expression parsed through ILExpression.parse.
 */
package com.telsaria.ampintellij.terraform.hcl.psi

import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.TFHclFunction
import com.telsaria.ampintellij.terraform.model.hcl.TFHclIdentifier
import org.intellij.terraform.hil.psi.ILMethodCallExpression

internal class TFHilFunctionPsi private constructor(psi: ILMethodCallExpression) : TFHilExpressionPsi<ILMethodCallExpression>(psi), TFHclFunction {

    companion object {
        fun of(psi: ILMethodCallExpression) = of(psi) { TFHilFunctionPsi(it) }
    }

    /**
     * Null when the parsed callee is not a TFHclIdentifier, or when the read result is null.
     */
    override val identifier: TFHclIdentifier? get() = readActionCached("identifier") {
        (it.callee.parse() as? TFHclIdentifier)
    }

    /**
     * The arguments are parsed in their order in the parameter list. A null read result becomes an
     * empty list.
     */
    override val arguments: List<TFHclExpression> get() = readActionCached("arguments") {
        it.parameterList.elements.mapNotNull { e -> e.parse() }
    } ?: emptyList()
}
