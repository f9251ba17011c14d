/*
 * Exposes an HIL literal holding a double-quoted string token as a TFHclString; of returns null
 * for literals without such a token.
 */
package com.telsaria.ampintellij.terraform.hcl.psi

import com.telsaria.ampintellij.terraform.model.hcl.TFElementPsi
import com.telsaria.ampintellij.terraform.model.hcl.TFHclString
import com.intellij.openapi.util.text.StringUtil
import org.intellij.terraform.hil.psi.ILLiteralExpression

internal class TFHilStringPsi private constructor(element: ILLiteralExpression) : TFHilExpressionPsi<ILLiteralExpression>(element), TFHclString {
    override val value: String
        get() = readActionCached("value") {
            // The token text still carries its surrounding quotes, which unquoteString strips, so
            // "abc" in quotes yields abc; a missing token yields an empty string.
            it.doubleQuotedString?.text?.let { StringUtil.unquoteString(it) }
        } ?: ""

    companion object {
        fun of(psi: ILLiteralExpression): TFHilStringPsi? = if (psi.doubleQuotedString != null) TFElementPsi.of(psi, ::TFHilStringPsi) else null
    }
}
