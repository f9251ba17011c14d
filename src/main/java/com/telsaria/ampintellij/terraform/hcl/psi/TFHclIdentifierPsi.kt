/*
 * Wraps an HCL identifier, exposing its raw source text as the value.
 */
package com.telsaria.ampintellij.terraform.hcl.psi

import com.telsaria.ampintellij.terraform.model.hcl.TFElementPsi
import com.telsaria.ampintellij.terraform.model.hcl.TFHclIdentifier
import org.intellij.terraform.hcl.psi.HCLIdentifier

class TFHclIdentifierPsi private constructor(psi: HCLIdentifier) : TFHclExpressionPsi<HCLIdentifier>(psi), TFHclIdentifier {

    companion object {
        fun of(psi: HCLIdentifier) = TFElementPsi.of(psi) { TFHclIdentifierPsi(it) }
    }

    override val value: String
        get() = readActionCached("value") { it.text } ?: ""

}
