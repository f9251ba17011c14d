/*
 * Records edits to an HCL block without touching the block until commit. TFHclBlockChange wraps a
 * block and its Body. The Body keeps the original nested blocks as change wrappers, a set of
 * removed ones, removed attribute names and a mutable body of additions, and its getters merge
 * these into the current view. Commit writes removals, nested commits and additions back into the
 * base objects in that order, and returns the base.
 */
package com.telsaria.ampintellij.terraform.model.hcl.changes

import com.telsaria.ampintellij.terraform.model.hcl.TFBlockAttr
import com.telsaria.ampintellij.terraform.model.hcl.TFBlockAttrMutable
import com.telsaria.ampintellij.terraform.model.hcl.TFBlockBody
import com.telsaria.ampintellij.terraform.model.hcl.TFBlockBodyElement
import com.telsaria.ampintellij.terraform.model.hcl.TFBlockBodyMutable
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.addBlock

class TFHclBlockChange(val base: TFHclBlock): TFHclBlock, TFHclCommittable<TFHclBlock> {

    override val identifiers: List<String>
        get() = base.identifiers

    override val body: Body = Body(base.body)

    override fun commit(): TFHclBlock {
        body.commit()
        return base
    }

    class Body(val base: TFBlockBody): TFBlockBody, TFHclCommittable<TFBlockBody> {
        /**
         * Each nested block is wrapped at construction, so edits to it are staged too and its
         * removal is tracked by wrapper.
         */
        private val myOriginalBlocks: List<TFHclBlockChange> = base.blocks.map { it.startChange() }
        private val myOriginalAttributes: Map<String, TFHclExpression> = base.attributes
        private val myRemovedBlocks: MutableSet<TFHclBlockChange> = mutableSetOf()
        private val myChanges: TFBlockBodyMutable = TFBlockBodyMutable()
        private val myRemovedAttributes: MutableSet<String> = mutableSetOf()

        override val elements: List<TFBlockBodyElement>
            get() {
                val blocks = (myOriginalBlocks - myRemovedBlocks)
                // Original attributes that were overwritten are dropped here, since
                // myChanges.elements lists them again with the new value.
                val attrs = (myOriginalAttributes - myRemovedAttributes - myChanges.attributes.keys).map { (key, expr) -> TFBlockAttrMutable(key, expr) }
                return blocks + attrs + myChanges.elements
            }

        override val attributes: Map<String, TFHclExpression>
            get() {
                return (myOriginalAttributes - myRemovedAttributes) + myChanges.attributes
            }
        override val blocks: List<TFHclBlock>
            get() {
                return (myOriginalBlocks - myRemovedBlocks) + myChanges.blocks
            }

        override fun addBlock(vararg identifiers: String, init: TFHclBlock.() -> Unit): TFHclBlock {
            return myChanges.addBlock(*identifiers, init = init)
        }

        override fun removeBlocks(condition: (TFHclBlock) -> Boolean) {
            // Only original wrappers go into the removed set; blocks added during this change are
            // dropped from myChanges directly.
            myRemovedBlocks.addAll(myOriginalBlocks.filter { condition.invoke(it) })
            myChanges.removeBlocks(condition)
        }

        override fun setAttribute(name: String, value: TFHclExpression?) {
            myChanges.setAttribute(name, value)
            // A null value marks the attribute as removed, and setting it again afterwards cancels
            // that removal.
            if (value === null) {
                myRemovedAttributes.add(name)
            } else {
                myRemovedAttributes.remove(name)
            }
        }



        override fun commit(): TFBlockBody {
            // Removal is matched against the wrapped base blocks, and it runs before the surviving
            // blocks commit their own nested edits.
            base.removeBlocks { it in myRemovedBlocks.map { b -> b.base } }
            myOriginalBlocks
                .filter { it !in myRemovedBlocks }
                .forEach {
                    it.commit()
                }
            myRemovedAttributes.forEach { base.setAttribute(it, null) }
            myChanges
                .elements
                .forEach {
                    when (it) {
                        is TFHclBlock -> base.addBlock(it)
                        is TFBlockAttr -> base.setAttribute(it.name, it.value)
                    }
                }
            return base
        }
    }
}

fun TFHclBlock.startChange(): TFHclBlockChange = TFHclBlockChange(this)

/**
 * Stages the actions on a fresh change and commits it, so the receiver is written only after all
 * actions have run.
 */
fun TFHclBlock.edit(actions: TFHclBlock.() -> Unit) {
    val change = startChange()
    change.apply(actions)
    change.commit()
}
