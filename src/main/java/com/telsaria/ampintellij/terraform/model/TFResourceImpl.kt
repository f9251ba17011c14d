/*
 * Wraps an HCL block as a Terraform resource or data source, reading the kind, type and name from
 * the block's first three identifiers. The companion builders create a mutable block with those
 * identifiers and run the init lambda on it. The property checks compare either an attribute's raw
 * text or a string attribute's value.
 */
package com.telsaria.ampintellij.terraform.model

import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlockMutable
import com.telsaria.ampintellij.terraform.model.hcl.TFHclString

class TFResourceImpl(private val myBlock: TFHclBlock) : TFResource {

    companion object {
        /**
         * Builds the identifiers ["resource", type, name]; data does the same with "data" as the
         * first identifier.
         */
        fun resource(type: String, name: String, init: TFHclBlock.() -> Unit = {}) =
            TFResourceImpl(
                TFHclBlockMutable.create(listOf("resource", type, name), init)
            )

        fun data(type: String, name: String, init: TFHclBlock.() -> Unit = {}) =
            TFResourceImpl(TFHclBlockMutable.create(listOf("data", type, name), init))
    }

    override val block: TFHclBlock
        get() = myBlock

    override val isData: Boolean
        get() = block.identifiers.getOrNull(0) == "data"

    /**
     * Missing identifiers give an empty string instead of throwing, so a block with only
     * ["resource"] has type "" and name "".
     */
    override val type: String
        get() = block.identifiers.getOrNull(1) ?: ""

    override val name: String
        get() = block.identifiers.getOrNull(2) ?: ""

    /**
     * Compares the attribute's text exactly as written, so rawExpr must match its spelling; an
     * absent attribute or null text gives false.
     */
    override fun hasProperty(name: String, rawExpr: String): Boolean =
        block
            .getAttribute(name)
            ?.asText()
            ?.let { it == rawExpr } ?: false

    /**
     * Matches only a TFHclString attribute whose value equals value; any other expression kind
     * gives false.
     */
    override fun hasStringProperty(name: String, value: String): Boolean =
        (block.getAttribute(name) as? TFHclString)?.value == value
}
