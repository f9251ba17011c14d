/*
 * Wraps an HCL method call as a function model that exposes its callee and its argument
 * expressions. Each is read under a cached read action.
 */
package com.telsaria.ampintellij.terraform.hcl.psi

import com.telsaria.ampintellij.terraform.model.hcl.TFElementPsi
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.TFHclFunction
import com.telsaria.ampintellij.terraform.model.hcl.TFHclIdentifier
import org.intellij.terraform.hcl.psi.HCLMethodCallExpression

class TFHclFunctionPsi private constructor(psi: HCLMethodCallExpression) : TFHclExpressionPsi<HCLMethodCallExpression>(psi), TFHclFunction {

    companion object {
        fun of(psi: HCLMethodCallExpression) = TFElementPsi.of(psi) { TFHclFunctionPsi(it) }
    }

    override val identifier: TFHclIdentifier?
        get() = readActionCached("identifier") { it.callee.parse() as? TFHclIdentifier }

    override val arguments: List<TFHclExpression>
        get() = readActionCached("arguments") {
            // Arguments that parse to null are dropped, so the list can be shorter than the
            // written call.
            it.parameterList.elements.mapNotNull { expression -> expression.parse() }
        } ?: listOf()

}
