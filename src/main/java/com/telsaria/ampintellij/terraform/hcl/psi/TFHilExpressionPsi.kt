/*
 * Holds the base class for wrappers of HIL interpolation expressions and the parse function that
 * picks a wrapper for each ILExpression subtype. Wrappers read their node's text through the base
 * class.
 */
package com.telsaria.ampintellij.terraform.hcl.psi

import com.telsaria.ampintellij.terraform.model.hcl.TFElementPsi
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.intellij.openapi.application.runReadAction
import org.intellij.terraform.hil.psi.ILExpression
import org.intellij.terraform.hil.psi.ILIndexSelectExpression
import org.intellij.terraform.hil.psi.ILLiteralExpression
import org.intellij.terraform.hil.psi.ILMethodCallExpression
import org.intellij.terraform.hil.psi.ILSelectExpression
import org.intellij.terraform.hil.psi.ILVariable

abstract class TFHilExpressionPsi<out T: ILExpression> protected constructor(element: T) : TFElementPsi<T>(element), TFHclExpression {

    /**
     * Reads the node's text inside a read action, as the platform requires for PSI access.
     */
    override fun asText(): String {
        return runReadAction { psi.text }
    }

}

/**
 * A literal is offered first to the string wrapper and then to the number wrapper, and the chain
 * relies on each of these factories returning null when it rejects the literal. A literal that
 * neither accepts throws IllegalStateException. Any type not listed falls back to
 * RawTFHilExpressionPsi.
 */
fun ILExpression.parse(): TFHclExpression = when (this) {
    is ILLiteralExpression -> TFHilStringPsi.of(this) ?: TFHilNumberPsi.of(this) ?: throw IllegalStateException()
    is ILVariable -> TFHilVariablePsi.of(this)
    is ILMethodCallExpression -> TFHilFunctionPsi.of(this)
    is ILIndexSelectExpression -> TFHilSelectIndexPsi.of(this)
    is ILSelectExpression -> TFHilSelectPsi.of(this)
    else -> RawTFHilExpressionPsi.of(this)
}
