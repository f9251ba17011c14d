/*
 * Wraps an HCL string literal and exposes its value.
 */
package com.telsaria.ampintellij.terraform.hcl.psi

import com.telsaria.ampintellij.terraform.model.hcl.TFHclString
import org.intellij.terraform.hcl.psi.HCLStringLiteral

class TFHclStringPsi private constructor(psi: HCLStringLiteral) : TFHclExpressionPsi<HCLStringLiteral>(psi), TFHclString {

    companion object {
        fun of(psi: HCLStringLiteral) = of(psi) { TFHclStringPsi(it) }
    }

    /**
     * The literal's value, falling back to "" when the read result is null.
     */
    override val value: String get() = readActionCached("value") {
        it.value
    } ?: ""
}
