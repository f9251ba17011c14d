/*
 * Keeps top-level blocks in the order they are added. addBlock builds the block and runs init on
 * it before appending and returning it. removeBlocks drops every block that matches the predicate.
 */
package com.telsaria.ampintellij.terraform.model.hcl

class TFHclFileMutable(private val myName: String) : TFHclFile {
    private val myBlocks = mutableListOf<TFHclBlock>()

    override val blocks: List<TFHclBlock> get() = myBlocks

    override fun addBlock(vararg identifiers: String, init: TFHclBlock.() -> Unit): TFHclBlock {
        return TFHclBlockMutable.create(identifiers, init).also { myBlocks.add(it) }
    }

    override fun removeBlocks(condition: (TFHclBlock) -> Boolean) {
        myBlocks.removeIf(condition)
    }

    override val name: String get() = myName
}
