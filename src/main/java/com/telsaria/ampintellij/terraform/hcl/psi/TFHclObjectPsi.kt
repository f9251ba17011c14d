/*
 * Wraps an HCL object node in the model's object type, so its properties can be read as key/value
 * elements and edited by name. Reads go through readActionCached under fixed keys. Each
 * HCLProperty is wrapped in the nested Element, which turns the property name into an identifier
 * key and parses the property value into a model expression. Edits go through setAttribute, which
 * writes the value's text through setOrDeleteProperty.
 */
package com.telsaria.ampintellij.terraform.hcl.psi

import com.telsaria.ampintellij.terraform.hcl.psi.util.setOrDeleteProperty
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.TFHclIdentifier
import com.telsaria.ampintellij.terraform.model.hcl.TFHclObject
import com.telsaria.ampintellij.terraform.model.hcl.TFObjectHclElement
import com.intellij.openapi.application.runWriteAction
import org.intellij.terraform.hcl.psi.HCLObject
import org.intellij.terraform.hcl.psi.HCLProperty

internal class TFHclObjectPsi private constructor(psi: HCLObject) : TFHclExpressionPsi<HCLObject>(psi), TFHclObject {

    companion object {
        fun of(psi: HCLObject) = of(psi) { TFHclObjectPsi(it) }
    }

    /**
     * The elements keep the order of propertyList; a null read result becomes an empty list.
     */
    override val elements: List<TFObjectHclElement> get() = readActionCached("elements") {
        it.propertyList.map { obj -> Element.of(obj) }
    } ?: emptyList()

    /**
     * The value is passed as source text from asText; a null value passes null text to
     * setOrDeleteProperty.
     */
    override fun setAttribute(name: String, value: TFHclExpression?) {
        // The platform only allows PSI changes inside a write action.
        runWriteAction {
            psi.setOrDeleteProperty(name, value?.asText())
        }
    }

    class Element private constructor(psi: HCLProperty) : TFHclExpressionPsi<HCLProperty>(psi), TFObjectHclElement {

        companion object {
            fun of(psi: HCLProperty) = of(psi) { Element(it) }
        }

        /**
         * The key is always an identifier built from the property name; a null read result falls
         * back to an identifier with no text.
         */
        override val key: TFHclExpression get() =
                readActionCached("name") {
                    TFHclIdentifier.of(it.name)
                } ?: TFHclIdentifier.of("")


        /**
         * Null when the property has no value node or the read result is null.
         */
        override val value: TFHclExpression? get() =
                readActionCached("value") {
                    it.value?.parse()
                }
    }
}
