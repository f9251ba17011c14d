/*
 * Maps HCL PSI nodes onto model expression, block and file wrappers. The parse extensions choose
 * the wrapper from the node's runtime type, and the block and file wrappers call back into them
 * for their children. The abstract base gives every expression wrapper its text, read under a read
 * action.
 */
package com.telsaria.ampintellij.terraform.hcl.psi

import com.telsaria.ampintellij.terraform.model.hcl.TFElementPsi
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.intellij.openapi.application.runReadAction
import org.intellij.terraform.hcl.psi.HCLElement
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.model.hcl.TFHclFile
import org.intellij.terraform.hcl.psi.HCLArray
import org.intellij.terraform.hcl.psi.HCLBlock
import org.intellij.terraform.hcl.psi.HCLBooleanLiteral
import org.intellij.terraform.hcl.psi.HCLFile
import org.intellij.terraform.hcl.psi.HCLIdentifier
import org.intellij.terraform.hcl.psi.HCLIndexSelectExpression
import org.intellij.terraform.hcl.psi.HCLMethodCallExpression
import org.intellij.terraform.hcl.psi.HCLNumberLiteral
import org.intellij.terraform.hcl.psi.HCLObject
import org.intellij.terraform.hcl.psi.HCLSelectExpression
import org.intellij.terraform.hcl.psi.HCLStringLiteral

abstract class TFHclExpressionPsi<out T : HCLElement> protected constructor(element: T) : TFElementPsi<T>(element), TFHclExpression {

    /**
     * Returns the element's exact source text; setAttribute writes this text back into another
     * object.
     */
    override fun asText(): String = runReadAction { psi.text }

}

fun HCLFile.parse(): TFHclFile = TFHclFilePsi.of(this)
fun HCLBlock.parse(): TFHclBlock = TFHclBlockPsi.of(this)
/**
 * Branches are tested in order, so HCLIndexSelectExpression is checked before HCLSelectExpression
 * and wins for an element that is both. Any other kind falls back to RawTFHclExpressionPsi, so a
 * wrapper is always returned.
 */
fun HCLElement.parse(): TFHclExpression = when(this) {
    is HCLStringLiteral -> TFHclStringPsi.of(this)
    is HCLNumberLiteral -> TFHclNumberPsi.of(this)
    is HCLBooleanLiteral -> TFHclBooleanPsi.of(this)
    is HCLIdentifier -> TFHclIdentifierPsi.of(this)
    is HCLArray -> TFHclArrayPsi.of(this)
    is HCLObject -> TFHclObjectPsi.of(this)
    is HCLMethodCallExpression -> TFHclFunctionPsi.of(this)
    is HCLIndexSelectExpression -> TFHclSelectIndexPsi.of(this)
    is HCLSelectExpression -> TFHclSelectPsi.of(this)
    else -> RawTFHclExpressionPsi.of(this)
}
