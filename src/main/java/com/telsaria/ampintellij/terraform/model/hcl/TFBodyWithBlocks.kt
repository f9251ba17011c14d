/*
 * Contract for bodies that can hold nested blocks, add them and remove them by predicate.
 */
package com.telsaria.ampintellij.terraform.model.hcl

interface TFBodyWithBlocks {
    val blocks: List<TFHclBlock>

    fun addBlock(vararg identifiers: String, init: TFHclBlock.() -> Unit = {}): TFHclBlock
    fun removeBlocks(condition: (TFHclBlock) -> Boolean)
}
