/*
 * Wraps a HIL index-select expression as a TFHclSelectIndex, exposing the index and the indexed
 * expression as parsed model expressions, each built on access through readActionCached.
 */
package com.telsaria.ampintellij.terraform.hcl.psi

import com.telsaria.ampintellij.terraform.model.hcl.TFElementPsi
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.TFHclSelectIndex
import org.intellij.terraform.hil.psi.ILIndexSelectExpression

internal class TFHilSelectIndexPsi private constructor(psi: ILIndexSelectExpression) : TFHilExpressionPsi<ILIndexSelectExpression>(psi), TFHclSelectIndex {
    override val field: TFHclExpression?
        get() = readActionCached("field") { it.field?.parse() }
    /**
     * Parsed from the PSI's from child, which is the expression being indexed; it is cached under
     * its own key, separate from field.
     */
    override val parent: TFHclExpression?
        get() = readActionCached("parent") { it.from.parse() }

    companion object {
        fun of(psi: ILIndexSelectExpression): TFHilSelectIndexPsi = TFElementPsi.of(psi, ::TFHilSelectIndexPsi)
    }
}
