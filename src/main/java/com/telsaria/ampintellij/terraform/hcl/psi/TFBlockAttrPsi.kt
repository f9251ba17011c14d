/*
 * Adapts an HCL property to the block-attribute model. The name and value are read through
 * readActionCached, and the value is parsed into an expression model. Writes go back through the
 * property's enclosing object rather than through the property itself.
 */
package com.telsaria.ampintellij.terraform.hcl.psi

import com.telsaria.ampintellij.terraform.hcl.psi.util.setProperty
import com.telsaria.ampintellij.terraform.model.hcl.TFBlockAttr
import com.telsaria.ampintellij.terraform.model.hcl.TFElementPsi
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.intellij.openapi.application.runWriteAction
import org.intellij.terraform.hcl.psi.HCLObject
import org.intellij.terraform.hcl.psi.HCLProperty

class TFBlockAttrPsi private constructor(
    psi: HCLProperty
) : TFElementPsi<HCLProperty>(psi), TFBlockAttr {

    override val name: String get() = readActionCached("name") { it.name } ?: ""
    override val value: TFHclExpression? get() = readActionCached("value") { it.value?.parse() }
    override fun setValue(value: TFHclExpression) {
        // The edit runs inside a write action. If the property's parent is not an HCLObject,
        // nothing is written. The property is set by its current name, using the value model
        // rendered back to source text.
        runWriteAction {
            psi.parent?.let { it as? HCLObject }?.let {
                it.setProperty(name, value.asText())
            }
        }
    }

    companion object {
        fun of(psi: HCLProperty): TFBlockAttrPsi {
            return TFElementPsi.of(psi) { TFBlockAttrPsi(it) }
        }
    }
}
