/*
 * Defines a block body as ordered elements plus a name-to-value attribute view. The typed getters
 * below cast the looked-up value, yielding null both when the key is missing and when it holds
 * another expression kind.
 */
package com.telsaria.ampintellij.terraform.model.hcl

interface TFBlockBody : TFObjectBody, TFBodyWithBlocks {
    val elements: List<TFBlockBodyElement>

    override val attributes: Map<String, TFHclExpression>

    override fun getAttribute(name: String): TFHclExpression? {
        return attributes[name]
    }
}

// Copies the given block, including its nested blocks and attributes, into this body
fun TFBodyWithBlocks.addBlock(block: TFHclBlock): TFHclBlock {
    // Nested blocks are copied by recursing through this function, which keeps the source's
    // element order at every depth.
    return addBlock(*block.identifiers.toTypedArray()) {
        block.elements.forEach { element ->
            when (element) {
                is TFHclBlock -> addBlock(element)
                is TFBlockAttr -> setAttribute(element.name, element.value)
            }
        }
    }
}

fun TFObjectBody.getString(key: String): String? = (getAttribute(key) as? TFHclString)?.value
fun TFObjectBody.getBoolean(key: String): Boolean? = (getAttribute(key) as? TFHclBoolean)?.value
fun TFObjectBody.getObject(key: String): TFHclObject? = (getAttribute(key) as? TFHclObject)
fun TFObjectBody.getArray(key: String): TFHclArray? = (getAttribute(key) as? TFHclArray)
