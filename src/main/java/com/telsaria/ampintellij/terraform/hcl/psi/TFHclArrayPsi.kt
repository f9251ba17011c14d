/*
 * Exposes an HCL array as an array expression model. Its items are the array's elements parsed
 * into expression models, read through readActionCached.
 */
package com.telsaria.ampintellij.terraform.hcl.psi

import com.telsaria.ampintellij.terraform.model.hcl.TFElementPsi
import com.telsaria.ampintellij.terraform.model.hcl.TFHclArray
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import org.intellij.terraform.hcl.psi.HCLArray

class TFHclArrayPsi private constructor(
    psi: HCLArray
) : TFHclExpressionPsi<HCLArray>(psi), TFHclArray {

    /**
     * Elements whose parse returns null are dropped, so three elements with one unparseable yield
     * two items. A null cached result becomes an empty list.
     */
    override val items: List<TFHclExpression> get() =
        readActionCached("items") { it.elements.mapNotNull { e -> e.parse() } } ?: emptyList()

    companion object {
        fun of(psi: HCLArray): TFHclArrayPsi {
            return TFElementPsi.of(psi) { TFHclArrayPsi(it) }
        }
    }
}
