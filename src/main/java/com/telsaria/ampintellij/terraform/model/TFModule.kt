/*
 * Reads a module block's label, source, version, count and for_each on demand from the wrapped HCL
 * block. isModule checks the first identifier before wrapping, and isLocalSource classifies the
 * source path.
 */
package com.telsaria.ampintellij.terraform.model

import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.getString

class TFModule(val hclBlock: TFHclBlock): TFConfigurationElement {
    /**
     * The second identifier is the label, and a block with fewer than two identifiers gets an
     * empty name.
     */
    val name: String get() = hclBlock.identifiers.getOrElse(1) {""}

    val source: String? get() = hclBlock.getString("source")

    val version: String? get() = hclBlock.getString("version")

    val count: TFHclExpression? get() = hclBlock.getAttribute("count")

    val forEach: TFHclExpression? get() = hclBlock.getAttribute("for_each")

    override val ref: String get() = "module.$name"

    companion object {

        fun of(block: TFHclBlock): TFModule {
            return TFModule(block)
        }

        fun isModule(blockPsi: TFHclBlock): Boolean {
            return blockPsi.identifiers.getOrNull(0) == "module"
        }
    }
}

val TFModule.isLocalSource get(): Boolean {
    val source = this.source
    // ./net and ../shared count as local, while any other prefix or a missing source does not.
    return source != null && (source.startsWith("./") || source.startsWith("../"))
}
