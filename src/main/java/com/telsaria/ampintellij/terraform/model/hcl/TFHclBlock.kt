/*
 * A block is both a body element and a body: every body member forwards to the wrapped body, so
 * attributes and nested blocks added through the block land there. The typed attribute helpers
 * cast the value and give null when it is missing or of another type.
 */
package com.telsaria.ampintellij.terraform.model.hcl

interface TFHclBlock : TFHclElement, TFBlockBody, TFBlockBodyElement {
    val identifiers: List<String>
    val body: TFBlockBody

    override val elements: List<TFBlockBodyElement>
        get() = body.elements

    override val attributes: Map<String, TFHclExpression>
        get() = body.attributes

    override fun setAttribute(name: String, value: TFHclExpression?) {
        body.setAttribute(name, value)
    }

    override val blocks: List<TFHclBlock>
        get() = body.blocks

    override fun addBlock(vararg identifiers: String, init: TFHclBlock.() -> Unit): TFHclBlock {
        return body.addBlock(*identifiers, init = init)
    }

    override fun removeBlocks(condition: (TFHclBlock) -> Boolean) {
        body.removeBlocks(condition)
    }
}

/**
 * Identifiers resource, x and y give "resource.x.y".
 */
fun TFHclBlock.fullName() = identifiers.joinToString(".")

fun TFHclBlock.getAttributeText(name: String): String? = getAttribute(name)?.asText()

fun TFHclBlock.getObjectAttribute(name: String): TFHclObject? = getAttribute(name) as? TFHclObject

fun TFHclBlock.getStringAttribute(name: String): String? = (getAttribute(name) as? TFHclString)?.value

/**
 * The whole identifier list must match, so getBlocks("resource") skips a block named resource plus
 * a type.
 */
fun TFHclBlock.getBlocks(vararg name: String): List<TFHclBlock> =
    blocks.filter { it.identifiers == name.toList() }
