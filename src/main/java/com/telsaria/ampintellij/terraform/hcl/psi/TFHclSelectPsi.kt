/*
 * Wraps an HCL member selection and exposes the selected field and the expression it is selected
 * from as parsed model expressions.
 */
package com.telsaria.ampintellij.terraform.hcl.psi

import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.TFHclSelect
import org.intellij.terraform.hcl.psi.HCLSelectExpression

internal class TFHclSelectPsi private constructor(psi: HCLSelectExpression) : TFHclExpressionPsi<HCLSelectExpression>(psi), TFHclSelect {

    companion object {
        fun of(psi: HCLSelectExpression) = of(psi) { TFHclSelectPsi(it) }
    }

    /**
     * Null when the node has no field.
     */
    override val field: TFHclExpression? get() = readActionCached("field") {
        it.field?.parse()
    }

    /**
     * `from` is parsed without a null check, unlike field.
     */
    override val parent: TFHclExpression? get() = readActionCached("parent") {
        it.from.parse()
    }
}
