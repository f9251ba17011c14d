/*
 * Wraps an HCL index selection, where one expression indexes another, and exposes both sides as
 * parsed model expressions.
 */
package com.telsaria.ampintellij.terraform.hcl.psi

import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.TFHclSelectIndex
import org.intellij.terraform.hcl.psi.HCLIndexSelectExpression

internal class TFHclSelectIndexPsi private constructor(psi: HCLIndexSelectExpression) : TFHclExpressionPsi<HCLIndexSelectExpression>(psi), TFHclSelectIndex {

    companion object {
        fun of(psi: HCLIndexSelectExpression) = of(psi) { TFHclSelectIndexPsi(it) }
    }

    /**
     * The index expression; null when the node has no index.
     */
    override val field: TFHclExpression? get() = readActionCached("field") {
        it.field?.parse()
    }

    /**
     * The expression being indexed; unlike field, `from` is parsed without a null check.
     */
    override val parent: TFHclExpression? get() = readActionCached("parent") {
        it.from.parse()
    }
}
