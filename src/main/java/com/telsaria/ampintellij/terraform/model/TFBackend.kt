/*
 * Wraps a backend HCL block to expose its type label and to read literal settings by dotted paths.
 * DEFAULT holds an empty local backend block.
 */
package com.telsaria.ampintellij.terraform.model

import com.telsaria.ampintellij.terraform.model.hcl.getObject
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlockMutable
import com.telsaria.ampintellij.terraform.model.hcl.TFHclLiteral
import com.telsaria.ampintellij.terraform.model.hcl.TFObjectBody

class TFBackend(val hclBlock: TFHclBlock) {

    /**
     * The second identifier is the label, so ["backend","s3"] gives "s3". A block with only one
     * identifier falls back to local.
     */
    val type: String
        get() = hclBlock.identifiers.getOrNull(1) ?: LOCAL

    fun getPropertyValueAsString(name: String): String? {
        var obj: TFObjectBody = hclBlock
        var child: String = name
        // For "a.b.c" the loop descends into objects a then b and then reads attribute c. A
        // missing object or a non-literal value gives null.
        while (child.contains('.')) {
            obj = obj.getObject(child.substringBefore('.')) ?: return null
            child = child.substringAfter('.')
        }
        val property = obj.getAttribute(child)
        return (property as? TFHclLiteral<*>)?.value?.toString()
    }

    companion object {
        const val LOCAL = "local"
        val DEFAULT = TFBackend(
            TFHclBlockMutable.create(arrayOf("backend", "local")) {}
        )
    }
}
