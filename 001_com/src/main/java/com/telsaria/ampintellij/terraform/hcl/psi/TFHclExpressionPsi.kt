package com.telsaria.ampintellij.terraform.hcl.psi

import com.telsaria.ampintellij.terraform.model.hcl.TFElementPsi
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.intellij.openapi.application.runReadAction
import org.intellij.terraform.hcl.psi.HCLElement

abstract class TFHclExpressionPsi<out T : HCLElement> protected constructor(element: T) : TFElementPsi<T>(element), TFHclExpression {

    /**
     * Returns the element's source text, not an evaluated value, so quoting and spacing are kept.
     */
    override fun asText(): String = runReadAction { psi.text }

}
