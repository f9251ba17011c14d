/*
 * Views a "variable" HCL block, taking the name from the second identifier and reading type and
 * default as raw attribute text, while ref builds the reference string.
 */
package com.telsaria.ampintellij.terraform.model

import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock

class TFVariable(val hclBlock: TFHclBlock) : TFConfigurationElement {
    companion object {
        fun of(block: TFHclBlock): TFVariable = TFVariable(block)

        /**
         * Checks only the first identifier.
         */
        fun isVariable(blockPsi: TFHclBlock) =
            blockPsi.identifiers.getOrNull(0) == "variable"
    }

    val name: String
        get() = hclBlock.identifiers.getOrNull(1) ?: ""

    /**
     * Null when the attribute is absent; otherwise the raw expression text, not an evaluated
     * value.
     */
    val type: String?
        get() = hclBlock.getAttribute("type")?.let { psi -> psi.asText() }

    val defaultValue: String?
        get() = hclBlock.getAttribute("default")?.let { psi -> psi.asText() }

    /**
     * For example, name "region" gives "var.region", and an unnamed block gives "var.".
     */
    override val ref: String
        get() = "var.$name"
}
