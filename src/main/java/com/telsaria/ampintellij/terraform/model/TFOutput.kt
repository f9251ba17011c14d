/*
 * Gives read access to an output block's label, value, description and sensitive and ephemeral
 * flags, each read from the wrapped block on every access.
 */
package com.telsaria.ampintellij.terraform.model

import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.getBoolean

class TFOutput(val hclBlock: TFHclBlock): TFConfigurationElement {
    val name: String get() = hclBlock.identifiers.getOrElse(1) {""}

    val value: TFHclExpression? get() = hclBlock.getAttribute("value")

    val description: String? get() = hclBlock.getAttribute("description")?.asText()

    /**
     * When getBoolean yields null the flag counts as false, and isEphemeral does the same.
     */
    val isSensitive get() = (hclBlock.getBoolean("sensitive") ?: false)

    val isEphemeral get() = (hclBlock.getBoolean("ephemeral") ?: false)

    /**
     * Unlike locals and modules, ref carries no prefix and is just the output's label.
     */
    override val ref: String get() = name

    companion object {

        fun of(block: TFHclBlock): TFOutput {
            return TFOutput(block)
        }

        fun isOutput(block: TFHclBlock): Boolean {
            return block.identifiers.getOrNull(0) == "output"
        }
    }
}
