package com.telsaria.ampintellij.terraform.hcl.psi

import com.telsaria.ampintellij.terraform.model.hcl.TFElementPsi
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.intellij.openapi.application.runReadAction
import org.intellij.terraform.hil.psi.ILExpression

/**
 * Base for HIL-language wrappers; text reads go through a read action so callers on any thread may
 * use them.
 */
abstract class TFHilExpressionPsi<out T: ILExpression> protected constructor(element: T) : TFElementPsi<T>(element), TFHclExpression {

    override fun asText(): String {
        return runReadAction { psi.text }
    }

}
