package com.telsaria.ampintellij.terraform.model.hcl

interface TFHclBlock : TFHclElement, TFBlockBody, TFBlockBodyElement {
    val identifiers: List<String>
    val body: TFBlockBody

    /**
     * A block is its own body: every body member forwards to body, so callers can treat either
     * alike.
     */
    override val elements: List<TFBlockBodyElement>
        get() = body.elements

    override val attributes: Map<String, TFHclExpression>
        get() = body.attributes

    override fun setAttribute(name: String, value: TFHclExpression?) {
        body.setAttribute(name, value)
    }

    override val blocks: List<TFHclBlock>
        get() = body.blocks

    /**
     * Delegates to the body, so blocks added here nest inside this block rather than beside it.
     */
    override fun addBlock(vararg identifiers: String, init: TFHclBlock.() -> Unit): TFHclBlock {
        return body.addBlock(*identifiers, init = init)
    }

    override fun removeBlocks(condition: (TFHclBlock) -> Boolean) {
        body.removeBlocks(condition)
    }
}
