/*
 * Stages block edits to an HCL file the same way TFHclBlockChange does for a block body. Original
 * blocks are wrapped, removals are recorded and additions are kept in a separate mutable file.
 * Commit then applies all of them to the base file.
 */
package com.telsaria.ampintellij.terraform.model.hcl.changes

import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.model.hcl.TFHclFile
import com.telsaria.ampintellij.terraform.model.hcl.TFHclFileMutable
import com.telsaria.ampintellij.terraform.model.hcl.addBlock

class TFHclFileChange(val base: TFHclFile): TFHclFile, TFHclCommittable<TFHclFile> {
    private val myOriginalBlocks: List<TFHclBlockChange> = base.blocks.map { it.startChange() }
    private val myRemovedBlocks: MutableSet<TFHclBlockChange> = mutableSetOf()
    /**
     * The additions file takes the same name, which the getter reads from base.
     */
    private val myChange: TFHclFileMutable = TFHclFileMutable(name)



    override val name: String
        get() = base.name

    override val blocks: List<TFHclBlock>
        get() {
            return (myOriginalBlocks - myRemovedBlocks) + myChange.blocks
        }

    override fun addBlock(vararg identifiers: String, init: TFHclBlock.() -> Unit): TFHclBlock {
        return myChange.addBlock(*identifiers, init = init)
    }

    override fun removeBlocks(condition: (TFHclBlock) -> Boolean) {
        // The condition sees the change wrappers of the original blocks, not the base blocks
        // themselves.
        myRemovedBlocks.addAll(myOriginalBlocks.filter { condition.invoke(it) })
        myChange.removeBlocks(condition)
    }


    override fun commit(): TFHclFile {
        base.removeBlocks { it in myRemovedBlocks.map { b -> b.base } }
        myOriginalBlocks
            .filter { it !in myRemovedBlocks }
            .forEach {
                it.commit()
            }
        // Added blocks are appended after the removals and nested commits, in the order they were
        // added.
        myChange.blocks.forEach {
            base.addBlock(it)
        }
        return base
    }

}

fun TFHclFile.startChange(): TFHclFileChange = TFHclFileChange(this)

fun TFHclFile.edit(actions: TFHclFile.() -> Unit) {
    val change = startChange()
    change.apply(actions)
    change.commit()
}
